/*
 * ThirdPartyLogin posts these calls and ignores the returned boolean.
 */
package com.brarolia.ptx.login;

import java.util.HashMap;

/**
 * 第三方登录结果，在主线程回调
 */
public interface PlatformLoginListener {
    boolean onComplete(String platformName, HashMap<String, Object> info);

    boolean onError();

    boolean onCancel();
}
