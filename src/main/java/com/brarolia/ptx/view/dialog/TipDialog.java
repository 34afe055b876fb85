/*
 * One-button notice dialog. It reuses the confirm layout, fills in title and message, hides the
 * cancel button and closes when OK is tapped.
 */
package com.brarolia.ptx.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarolia.ptx.R;

/**
 * 提示框：标题、内容和一个"知道了"
 */
public class TipDialog extends Dialog {

    public TipDialog(Activity activity, String title, String message) {
        super(activity);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_msg)).setText(message);
        // Hidden, leaving the OK button as the only choice.
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        TextView okTv = findViewById(R.id.tv_ok);
        okTv.setText("知道了");
        okTv.setOnClickListener(v -> dismiss());
    }
}
