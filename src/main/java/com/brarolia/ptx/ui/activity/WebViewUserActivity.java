/*
 * Web page host. initView finds the title bar and the progress WebView, resets the title to its
 * default icons, turns on JavaScript and loads the url extra from the starting intent. Only the
 * title's left icon is wired, and onClick finishes only for that id.
 */
package com.brarolia.ptx.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity;
import com.brarolia.ptx.ui.widget.ProgressWebView;
import com.brarolia.ptx.ui.widget.PublicTitle;
import com.brarolia.ptx.utils.ClickUtils;

/**
 * 网页（如动态详情）：标题栏 + 带进度条的 WebView，加载 extra "url"
 */
public class WebViewUserActivity extends BaseActivity {
    PublicTitle titleView;
    ProgressWebView webView;

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        webView = findViewById(R.id.webview);
        titleView.init();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void onClick(View view, Object param) {
        // Unlike TitlePageActivity, the id is checked, so other views routed here do nothing.
        if (view.getId() == R.id.public_title_left) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_user;
    }
}
