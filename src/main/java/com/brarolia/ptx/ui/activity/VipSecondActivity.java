/*
 * Shows an HTML string passed in the intent inside a web view, under a title that is also passed
 * in the intent. The back arrow in the title finishes the activity; the remaining callbacks are
 * left empty.
 */
package com.brarolia.ptx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.ui.widget.ProgressWebView;
import com.brarolia.ptx.ui.widget.PublicTitle;

import java.nio.charset.StandardCharsets;

/**
 * 二级文章
 */
public class VipSecondActivity extends BaseActivity2 {
    PublicTitle titleView;
    ProgressWebView webView;
    String pageTitle;
    String pageContent;


    @Override
    protected int getTitleBarId() {
        return 0;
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
    public void onSuccess(String tag, Object data) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // The title's left icon is the only click routed to onClick.
        ClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        webView = findViewById(R.id.webview);

        Intent intent = getIntent();
        // Both extras are read once; the content extra must be present, because its bytes are
        // taken directly.
        pageContent = intent.getStringExtra("content");
        pageTitle = intent.getStringExtra("title");
        titleView.setTitleTv(pageTitle);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        // The HTML is sent as Base64 of its UTF-8 bytes with the base64 encoding named, so
        // characters outside ASCII reach the web view as UTF-8 rather than being read in another
        // charset.
        webView.loadData(Base64.encodeToString(pageContent.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_second;
    }
}
