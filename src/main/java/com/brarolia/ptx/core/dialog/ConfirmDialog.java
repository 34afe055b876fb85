/*
 * Dialog built from dialog_confirm with a message, an optional cancel button and an ok button.
 * Tapping either button closes it, and only ok posts the stored code and data on RxBus, so callers
 * learn the outcome by subscribing to that code.
 */
package com.brarolia.ptx.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.rxbus.RxBus;

/**
 * 确认框：确定按钮通过总线发出 (code, data)，取消只关闭
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final int code;
    private Object data;
    /**
     * Kept so setTitleVisibility can change the title after construction.
     */
    private final TextView titleTv;

    public ConfirmDialog(Activity activity, int code, String msg, String cancelText, String okText, boolean showCancel) {
        super(activity);
        this.code = code;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleTv = findViewById(R.id.tv_title);
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        TextView cancelTv = findViewById(R.id.tv_cancel);
        TextView okTv = findViewById(R.id.tv_ok);
        cancelTv.setText(cancelText);
        okTv.setText(okText);
        cancelTv.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss; the posted data is whatever setData stored last, or null if it was
        // never called.
        dismiss();
        if (v.getId() == R.id.tv_ok) {
            RxBus.getDefault().post(code, data);
        }
    }
}
