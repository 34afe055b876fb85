/*
 * A TipDialog with a fixed title and message about needing membership.
 */
package com.brarolia.ptx.view.dialog;

import android.app.Activity;

/**
 * 未开通会员的提示
 */
public class OpenVipDialog extends TipDialog {

    public OpenVipDialog(Activity activity, int type) {
        super(activity, "开通会员", "您还不是会员，开通会员后才能使用此功能");
    }
}
