/*
 * Action sheet with two items, camera first and album second, and the caller's code handed
 * unchanged to ActionSheetDialog.
 */
package com.brarolia.ptx.common.dialog;

import android.app.Activity;

import com.brarolia.ptx.base.dialog.ActionSheetDialog;

/**
 * 选择图片来源：创建即显示，通过总线发出 (code, 0 拍照 | 1 相册)
 */
public class PhotoSourceDialog extends ActionSheetDialog {

    public PhotoSourceDialog(Activity activity, int code) {
        super(activity, new String[]{"拍照", "从相册选择"}, 3, code);
    }
}
