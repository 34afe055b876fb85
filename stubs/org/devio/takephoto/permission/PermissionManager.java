// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 permission.PermissionManager
package org.devio.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;

import java.lang.reflect.Method;

/**
 * 拍照要相机权限，选图要读图片权限（Android 13 起为 READ_MEDIA_IMAGES，不再要写存储权限），其余调用不需要权限
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 2000;

    /**
     * The library's enum also has ONLY_CAMERA_DENIED and ONLY_STORAGE_DENIED; here any refused
     * permission comes back as plain DENIED.
     */
    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    private static String[] permissionsOf(Method method) {
        if (method.getName().startsWith("onPickFromCapture")) {
            return new String[]{Manifest.permission.CAMERA};
        }
        if (method.getName().startsWith("onPick")) {
            return new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[0];
    }

    /**
     * 缺权限时向系统申请并返回 WAIT，结果经 onRequestPermissionsResult / handlePermissionsResult 回来
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        String[] permissions = permissionsOf(method);
        if (permissions.length == 0) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return TPermissionType.WAIT;
            }
        }
        return TPermissionType.GRANTED;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.WAIT;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * 允许：重放被拦下的调用；拒绝：告诉 listener 失败
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam, TakePhoto.TakeResultListener listener) {
        if (TPermissionType.GRANTED.equals(type)) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (Exception e) {
                listener.takeFail(null, e.toString());
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            listener.takeFail(null, "没有相机或相册权限，请在设置中开启");
        }
    }
}
