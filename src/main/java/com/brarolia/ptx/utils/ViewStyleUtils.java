/*
 * Builds a GradientDrawable from dp sizes and colour resources and sets it as the view's
 * background, replacing the old one.
 */
package com.brarolia.ptx.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 代码设置圆角、描边、填充背景
 */
public class ViewStyleUtils {

    /**
     * @param strokeWidth    描边宽度(dp)，0 为无描边
     * @param strokeColorRes 描边颜色资源
     * @param radius         圆角(dp)
     * @param solidColorRes  填充颜色资源，0 为透明
     */
    public static void setShapeBackground(View view, float strokeWidth, int strokeColorRes, int radius, int solidColorRes) {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        // dp become px by the screen density: radius 8 at density 3 gives 24 px corners.
        drawable.setCornerRadius(radius * density);
        if (solidColorRes != 0) {
            drawable.setColor(view.getResources().getColor(solidColorRes));
        }
        if (strokeWidth > 0 && strokeColorRes != 0) {
            // A stroke needs both a positive width and a colour; the width is cut to whole pixels,
            // so 1.5 dp at density 3 becomes 4 px.
            drawable.setStroke((int) (strokeWidth * density), view.getResources().getColor(strokeColorRes));
        }
        view.setBackground(drawable);
    }
}
