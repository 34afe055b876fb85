/*
 * Version helpers: read the installed version name, prefix it with V for display, and compare
 * dotted version strings numerically segment by segment. It also reads the screen size in pixels
 * from the application's display metrics.
 */
package com.brarolia.ptx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarolia.ptx.app.AMTApplication;

/**
 * 版本号与屏幕尺寸
 */
public class AppVersionUtils {

    /**
     * 版本名，如 1.0.0
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives "", which displays as just "V".
            return "";
        }
    }

    /**
     * 展示给用户的版本，如 V1.0.0
     */
    public static String getDisplayVersion(Context context) {
        return "V" + getVersionName(context);
    }

    /**
     * 按点分段逐段比较版本号（每段取开头的数字，缺的段当 0），如 1.10 小于 2.0、1.0.10 大于 1.0.9
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\."), b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Long.compare returns -1, 0 or 1, so only the sign of the result carries meaning.
            int c = Long.compare(leadingNumber(a, i), leadingNumber(b, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long leadingNumber(String[] parts, int i) {
        // Keeps up to 18 leading digits so the value fits in a long; "3beta" gives 3, "rc1" gives
        // 0, and a missing segment gives 0, so "1.0" equals "1".
        String digits = i < parts.length ? parts[i].trim().replaceAll("^(\\d{0,18}).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static int getScreenWidth() {
        return AMTApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AMTApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
