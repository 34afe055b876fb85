/*
 * Shows short toasts from any thread by posting to a main-looper Handler, using the application
 * instance as context.
 */
package com.brarolia.ptx.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brarolia.ptx.app.AMTApplication;

/**
 * 吐司，可在任意线程调用
 */
public class ToastUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AMTApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int msgRes) {
        // The string is resolved on the calling thread, before the toast is posted.
        show(AMTApplication.getInstance().getString(msgRes));
    }
}
