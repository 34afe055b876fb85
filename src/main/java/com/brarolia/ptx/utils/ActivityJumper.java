/*
 * Static helpers that read strings and colours through the AMTApplication instance, and use the
 * given Activity to start a screen or open this app's system details page.
 */
package com.brarolia.ptx.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brarolia.ptx.app.AMTApplication;

/**
 * 页面跳转与资源读取
 */
public class ActivityJumper {

    public static String getString(int resId, Object... args) {
        return AMTApplication.getInstance().getString(resId, args);
    }

    public static int getColor(int colorRes) {
        return AMTApplication.getInstance().getResources().getColor(colorRes);
    }

    /**
     * @param finish 跳转后是否关闭当前页
     */
    public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        // finish runs only after startActivity, so the next screen has already been launched when
        // this one closes.
        if (finish) {
            activity.finish();
        }
    }

    /**
     * 打开本应用的系统设置页
     */
    public static void openAppSettings(Activity activity) {
        // The package: URI carrying this app's own package name tells Settings which app's details
        // page to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
