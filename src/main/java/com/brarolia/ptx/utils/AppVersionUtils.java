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
            return "";
        }
    }

    /**
     * 展示给用户的版本，如 V1.0.0
     */
    public static String getDisplayVersion(Context context) {
        return "V" + getVersionName(context);
    }

    public static int getScreenWidth() {
        return AMTApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AMTApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
}
