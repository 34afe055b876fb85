/*
 * Base for empty pages. It supplies the shared layout, finds the title bar and sends the title's
 * left icon to onClick. onClick finishes the page whatever view was clicked, so any extra view a
 * subclass registers would close the page too.
 */
package com.brarolia.ptx.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity;
import com.brarolia.ptx.ui.widget.PublicTitle;
import com.brarolia.ptx.utils.ClickUtils;

/**
 * 只有标题栏和返回的页面，控制台跳转到的尚无内容的页面共用
 */
public abstract class TitlePageActivity extends BaseActivity {
    PublicTitle publicTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_page;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        publicTitle = findViewById(R.id.public_title_fl);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(), this);
    }

    @Override
    public void onClick(View v, Object object) {
        // Ignores which view was clicked.
        finish();
    }
}
