/*
 * Sets up an EditText with a character whitelist, a length cap, a line cap and optional password
 * masking.
 */
package com.brarolia.ptx.utils;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * 输入限制
 */
public class EditTextUtils {

    /**
     * 限制长度与可输入的字符
     *
     * @param maxLines 最多行数
     * @param password 是否以密码形式显示
     */
    public static void limitInput(EditText editText, int maxLength, char[] chars, int maxLines, boolean password) {
        final String allowed = new String(chars);
        InputFilter charFilter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (allowed.indexOf(source.charAt(i)) >= 0) {
                    sb.append(source.charAt(i));
                }
            }
            // null keeps the typed text as it is; otherwise only the allowed characters are
            // inserted. With allowed "0123456789", pasting "a1b2" inserts "12".
            return sb.length() == end - start ? null : sb;
        };
        // The whitelist runs before LengthFilter, so the length is checked on the filtered text;
        // setFilters replaces any filters set earlier.
        editText.setFilters(new InputFilter[]{charFilter, new InputFilter.LengthFilter(maxLength)});
        editText.setMaxLines(maxLines);
        if (password) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
