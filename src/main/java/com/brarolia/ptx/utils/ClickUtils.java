/*
 * Binds a click listener that drops any tap within 500 ms of the last accepted one, and passes the
 * view's tag along with the view.
 */
package com.brarolia.ptx.utils;

import android.view.View;

import com.brarolia.ptx.listener.OnDialogClickListener;

/**
 * 点击绑定：500ms 内的重复点击被忽略
 */
public class ClickUtils {
    private static final long INTERVAL = 500;

    public static void setOnClick(View view, final OnDialogClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            long last;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // last starts at 0, so the first tap passes. With taps at t, t+300 and t+500 ms,
                // the second is ignored and the third goes through.
                if (now - last >= INTERVAL) {
                    last = now;
                    listener.onClick(v, v.getTag());
                }
            }
        });
    }
}
