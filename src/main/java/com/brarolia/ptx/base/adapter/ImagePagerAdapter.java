/*
 * Pages through a fixed list of prebuilt views. Each view is its own page key: it is added to the
 * container when its page is created and removed when the page is destroyed.
 */
package com.brarolia.ptx.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 图片浏览页：每页一个已建好的 View
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<View> views;

    /**
     * @param position 初始页（由调用方 setCurrentItem）
     */
    public ImagePagerAdapter(List<View> views, int position) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the View itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so destroyItem must remove it before the same view is
        // added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
