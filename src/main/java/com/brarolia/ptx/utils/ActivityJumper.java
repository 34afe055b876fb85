package com.brarolia.ptx.utils;

import com.brarolia.ptx.app.AMTApplication;

/**
 * 页面跳转与资源读取
 */
public class ActivityJumper {

    public static String getString(int resId, Object... args) {
        return AMTApplication.getInstance().getString(resId, args);
    }
}
