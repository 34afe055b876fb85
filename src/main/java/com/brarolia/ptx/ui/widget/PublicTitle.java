/*
 * Compound title bar. The constructor inflates the shared layout into this RelativeLayout and
 * keeps its three child views, and the setters then change those views. Pages attach their back
 * handling through getLeftIv, and a resource id of 0 hides an icon.
 */
package com.brarolia.ptx.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.ptx.R;

/**
 * 通用标题栏：左侧返回图标、标题、右侧图标
 */
public class PublicTitle extends RelativeLayout {
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView titleTv;

    public PublicTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the inflated views directly under this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.public_title, this, true);
        leftIv = findViewById(R.id.public_title_left);
        rightIv = findViewById(R.id.public_title_right);
        titleTv = findViewById(R.id.public_title_tv);
    }

    /**
     * 恢复默认样式：黑色返回图标、无右侧图标
     */
    public void init() {
        setIcons(R.mipmap.back_black, 0);
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    /**
     * 左右图标，0 表示隐藏
     */
    public void setIcons(int leftRes, int rightRes) {
        setIcon(leftIv, leftRes);
        setIcon(rightIv, rightRes);
    }

    private static void setIcon(ImageView iv, int res) {
        // For example, setIcons(R.mipmap.back_black, 0) shows the back icon and hides the right
        // one.
        if (res == 0) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setImageResource(res);
            iv.setVisibility(View.VISIBLE);
        }
    }
}
