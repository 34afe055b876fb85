/*
 * Regex checks for a phone number, a six-digit code and a password, each false on null, plus a
 * plain-text clipboard copy.
 */
package com.brarolia.ptx.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 输入校验与剪贴板
 */
public class ValidateUtils {

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isMobile(String phone) {
        // matches needs the whole string to fit, so the second digit must be 3 to 9: "13800138000"
        // passes, "12800138000" fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 6 位数字验证码
     */
    public static boolean isCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /**
     * 密码：6 到 12 位字母或数字
     */
    public static boolean isPassword(String password) {
        // "abc12" (5 characters) or "abc_123" (a symbol) both fail.
        return password != null && password.matches("[A-Za-z0-9]{6,12}");
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
