/*
 * Hides the soft keyboard for a view's window. It also lets a multi-line EditText scroll its own
 * text inside a scrolling parent, by stopping the parent from taking the touch.
 */
package com.brarolia.ptx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘与输入框
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 多行输入框在滚动容器里也能自己上下滚动
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupEditText(EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the text can scroll up or down; otherwise the parent scrolls as
                // usual.
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    // Parents are blocked from intercepting on every event but ACTION_UP, which
                    // lifts the block when the finger is raised.
                    v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                }
                // false leaves the touch to the EditText, so cursor placement and its own
                // scrolling still work.
                return false;
            }
        });
    }
}
