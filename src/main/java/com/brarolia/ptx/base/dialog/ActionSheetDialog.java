/*
 * A bottom sheet of options that shows itself from its constructor. Option rows are inflated into
 * action_sheet_ll. Tapping a row dismisses the sheet and posts that row's index on RxBus under the
 * caller's code, while cancel only dismisses without posting anything.
 */
package com.brarolia.ptx.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.rxbus.RxBus;

/**
 * 底部选项框：创建即显示，点击第 i 项通过总线发出 (code, i)
 */
public class ActionSheetDialog extends Dialog {

    /**
     * @param count 行数（含取消行），只显示前 count - 1 个选项
     */
    public ActionSheetDialog(Activity activity, String[] items, int count, final int code) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_sheet);
        LinearLayout itemsLl = findViewById(R.id.action_sheet_ll);
        // Stops at the smaller of items.length and count - 1, e.g. 5 items with count 3 show items
        // 0 and 1.
        for (int i = 0; i < items.length && i < count - 1; i++) {
            // A final copy per row, so each listener posts its own index rather than the loop
            // variable.
            final int index = i;
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_action_sheet, itemsLl, false);
            item.setText(items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    RxBus.getDefault().post(code, index);
                }
            });
            itemsLl.addView(item);
        }
        findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Done after setContentView: the window sits at the bottom, spans the full width and is
        // only as tall as its rows.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }
}
