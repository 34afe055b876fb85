/*
 * Update prompt built on the shared confirm layout. The constructor only stores the message and
 * derives force; prepare must run before show, because it sets the window feature, inflates the
 * layout and wires both buttons. In force mode the cancel button is hidden, back and outside
 * touches cannot cancel, and clicks never dismiss.
 */
package com.brarolia.ptx.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.listener.OnDialogClickListener;

/**
 * 版本更新提示：确定(tv_ok)交给监听者去下载；updtype 为 2 时强制更新，不能取消
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private final String content;
    private final boolean force;
    private OnDialogClickListener listener;

    public UpdateDialog(Context context, String type, String content, String updType) {
        super(context);
        this.content = content;
        // Only the exact string "2" forces the update; null or any other value, such as "1",
        // leaves the dialog cancellable.
        this.force = "2".equals(updType);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void prepare() {
        // Must come before setContentView, because the framework rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText("发现新版本");
        ((TextView) findViewById(R.id.tv_msg)).setText(content);
        TextView cancelTv = findViewById(R.id.tv_cancel);
        TextView okTv = findViewById(R.id.tv_ok);
        cancelTv.setText("以后再说");
        okTv.setText("立即更新");
        cancelTv.setVisibility(force ? View.GONE : View.VISIBLE);
        setCancelable(!force);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A forced prompt stays on screen after the update tap while the listener runs.
        if (!force) {
            dismiss();
        }
        // Only the ok button reaches the listener, with null data; cancel only dismisses, and a
        // null listener is skipped.
        if (v.getId() == R.id.tv_ok && listener != null) {
            listener.onClick(v, null);
        }
    }
}
