/*
 * Makes the status bar transparent with content laid out beneath it, and switches the status-bar
 * icon colour, by editing the decor view's system UI flags while keeping the flags already set.
 */
package com.brarolia.ptx.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * 状态栏样式
 */
public class StatusBarUtils {

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN draws content under the status bar, LAYOUT_STABLE keeps the insets
        // steady, and OR-ing keeps earlier flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 状态栏文字用深色(true)或浅色(false)
     */
    public static void setDarkFont(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // LIGHT_STATUS_BAR gives dark icons; clearing only that bit with & ~ leaves every other
        // flag intact.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
