// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 permission.InvokeListener
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

/**
 * TakePhoto 的每次调用先经此检查权限
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
