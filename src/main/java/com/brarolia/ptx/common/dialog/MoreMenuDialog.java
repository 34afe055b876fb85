/*
 * Passes ActionSheetDialog an empty item array and fixed integer arguments; all of its behaviour
 * comes from the base class.
 */
package com.brarolia.ptx.common.dialog;

import android.app.Activity;

import com.brarolia.ptx.base.dialog.ActionSheetDialog;

/**
 * 标题栏"更多"菜单，目前只有取消
 */
public class MoreMenuDialog extends ActionSheetDialog {

    public MoreMenuDialog(Activity activity) {
        super(activity, new String[0], 1, 0);
    }
}
