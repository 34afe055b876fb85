/*
 * Two-tab screen whose title and tab highlight follow the selected page of a ViewPager. initView
 * finds the views, and initData builds both custom tabs and registers one fragment per tab with
 * the adapter. initListener keeps the pager and the tab layout in step both ways through
 * updateTabStyle. The back arrow in the title closes the screen.
 */
package com.brarolia.ptx.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.base.adapter.TabFragmentAdapter;
import com.brarolia.ptx.trend.updown.TrendUpDownFragment;
import com.brarolia.ptx.trend.updown.UpDownTrendFragment;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.ui.widget.PublicTitle;

public class UpDownTrendActivity extends BaseActivity2 {
    XTabLayout tabLayout;
    ViewPager viewPager;
    PublicTitle titleView;
    /**
     * Tab labels; index 0 is the first tab and page, index 1 the second.
     */
    String[] tabTitles = new String[2];
    TabFragmentAdapter tabAdapter;
    TextView upTabView;
    TextView downTabView;

    /**
     * Styles the tab for type 0 or 1 as selected, in red, bold and with the underline drawable,
     * and the other tab as plain. It also sets the title to that tab's label. Any other value
     * changes nothing.
     */
    private void updateTabStyle(int type) {
        if (type == 0) {
            titleView.setTitleTv("已上架");
            upTabView.setTextColor(getResources().getColor(R.color.color_f44c4c));
            upTabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg);
            upTabView.getPaint().setFakeBoldText(true);
            upTabView.setTextSize(14);

            downTabView.setTextColor(getResources().getColor(R.color.color_222222));
            downTabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg_trans);
            downTabView.getPaint().setFakeBoldText(false);
            downTabView.setTextSize(14);
        } else if (type == 1) {
            titleView.setTitleTv("已下架");
            upTabView.setTextColor(getResources().getColor(R.color.color_222222));
            upTabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg_trans);
            upTabView.getPaint().setFakeBoldText(false);
            upTabView.setTextSize(14);

            downTabView.setTextColor(getResources().getColor(R.color.color_f44c4c));
            downTabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.trend_title_bg);
            downTabView.getPaint().setFakeBoldText(true);
            downTabView.setTextSize(14);
        }
    }

    @Override
    public void onClick(View view, Object param) {
        if (view.getId() == R.id.public_title_left) {
            finish();
        }
    }

    @Override
    public void onFailure(String tag, String code, String msg) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(String tag, Object data) {

    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }


    @Override
    public void initData() {
        RxBus.getDefault().register(this);
        tabTitles[0] = "已上架";
        tabTitles[1] = "已下架";

        tabAdapter = new TabFragmentAdapter(this, viewPager);
        XTabLayout.Tab tab1 = tabLayout.newTab();
        // Inflated with no parent; the tab holds it as its custom view.
        View tab1View = LayoutInflater.from(this).inflate(R.layout.item_tab_main, null);
        upTabView = tab1View.findViewById(R.id.title_tv);
        tab1.setCustomView(tab1View);
        upTabView.setText(tabTitles[0]);
        tabLayout.addTab(tab1);
        Bundle bundle1 = new Bundle();
        bundle1.putString("catename", tabTitles[0]);
        // Each fragment gets its label and a position of 1 or 2 in its arguments; the two tabs use
        // different fragment classes.
        bundle1.putInt("position", 1);
        tabAdapter.addFragment(UpDownTrendFragment.class, bundle1);


        XTabLayout.Tab tab2 = tabLayout.newTab();
        View tab2View = LayoutInflater.from(this).inflate(R.layout.item_tab_main, null);
        downTabView = tab2View.findViewById(R.id.title_tv);
        tab2.setCustomView(tab2View);
        downTabView.setText(tabTitles[1]);
        tabLayout.addTab(tab2);
        Bundle bundle2 = new Bundle();
        bundle2.putString("catename", tabTitles[1]);
        bundle2.putInt("position", 2);
        tabAdapter.addFragment(TrendUpDownFragment.class, bundle2);

        // Starts on the first page with the first tab styled as selected.
        updateTabStyle(0);
        viewPager.setCurrentItem(0);
        // With two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleView.getLeftIv(), this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Syncs the tab to the swiped page and restyles both tabs.
                viewPager.setCurrentItem(position);
                tabLayout.getTabAt(position).select();
                updateTabStyle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Tab positions match page indexes, so tapping tab 0 or 1 shows that page and
                // restyles the tabs.
                if (tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);
                    updateTabStyle(0);
                } else if (tab.getPosition() == 1) {
                    updateTabStyle(1);
                    viewPager.setCurrentItem(1);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registers with RxBus; onDestroy unregisters.
        RxBus.getDefault().register(this);
        tabLayout = findViewById(R.id.activity_type_layout);
        viewPager = findViewById(R.id.vp);
        titleView = findViewById(R.id.public_title_fl);
        titleView.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_updown_trend;
    }
}
