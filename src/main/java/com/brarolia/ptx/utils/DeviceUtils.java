/*
 * Returns the brand lowercased with Locale.ROOT so the user's language cannot change it; a null
 * brand gives an empty string.
 */
package com.brarolia.ptx.utils;

import android.os.Build;

import java.util.Locale;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 手机品牌，小写（如 huawei）
     */
    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }
}
