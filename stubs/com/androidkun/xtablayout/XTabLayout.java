// 替身：代替 XTabLayout（com.androidkun:XTabLayout，仓库里拿不到）。
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行等宽的自定义标签视图；第一个加入的标签默认选中，点击标签或 Tab.select() 即选中它并通知监听者。
 */
public class XTabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(final Tab tab) {
        tab.position = tabs.size();
        tab.parent = this;
        tabs.add(tab);
        // Only the custom view is added, so setCustomView must come before addTab and no text or
        // indicator is drawn; XTabLayout builds a titled tab view and draws a selection indicator.
        addView(tab.customView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.customView.setOnClickListener(v -> select(tab));
        if (selected == null) {
            select(tab);
        }
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void select(Tab tab) {
        Tab old = selected;
        selected = tab;
        for (Tab t : tabs) {
            t.customView.setSelected(t == tab);
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (old == tab) {
                listener.onTabReselected(tab);
            } else {
                if (old != null) {
                    listener.onTabUnselected(old);
                }
                listener.onTabSelected(tab);
            }
        }
    }

    public static class Tab {
        private View customView;
        private int position = -1;
        private XTabLayout parent;

        public Tab setCustomView(View view) {
            customView = view;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            parent.select(this);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
