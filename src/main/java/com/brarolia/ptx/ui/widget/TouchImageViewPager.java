/*
 * Intercepts only single-pointer events. With two or more fingers down it returns false without
 * calling ViewPager's own check, so the child view keeps the gesture.
 */
package com.brarolia.ptx.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 看大图的 ViewPager：多指操作交给图片缩放，不翻页
 */
public class TouchImageViewPager extends ViewPager {

    public TouchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getPointerCount() == 1 && super.onInterceptTouchEvent(ev);
    }
}
