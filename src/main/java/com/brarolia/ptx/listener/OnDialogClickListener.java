/*
 * Single-method interface, so callers can pass a lambda; object may be null.
 */
package com.brarolia.ptx.listener;

import android.view.View;

/**
 * 点击回调：view 为被点击的控件，object 为附带的数据
 */
public interface OnDialogClickListener {
    void onClick(View v, Object object);
}
