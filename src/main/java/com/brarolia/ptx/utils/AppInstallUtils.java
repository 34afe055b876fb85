/*
 * Tells whether WeChat or Alipay is installed by asking PackageManager for the package;
 * NameNotFoundException means false.
 */
package com.brarolia.ptx.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 第三方应用是否已安装
 */
public class AppInstallUtils {

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
