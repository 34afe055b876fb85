/*
 * A fragment pager that attaches itself to the given ViewPager on construction and then grows one
 * page per addFragment call. Each fragment is made with Fragment.instantiate from the class name,
 * the activity and the args bundle. The pager is notified after every add.
 */
package com.brarolia.ptx.base.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，创建时即设给 ViewPager；只有当前页处于 resumed，可见回调跟随翻页
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();

    public TabFragmentAdapter(FragmentActivity activity, ViewPager viewPager) {
        // With this behavior, off-screen pages go no further than STARTED.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        // Because the adapter is set immediately, pages added later show up through
        // notifyDataSetChanged.
        viewPager.setAdapter(this);
    }

    public void addFragment(Class<? extends Fragment> cls, Bundle args) {
        fragments.add(Fragment.instantiate(activity, cls.getName(), args));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
