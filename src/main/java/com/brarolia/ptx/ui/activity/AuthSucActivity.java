/*
 * A static screen with a title and a single styled button; both the back icon and that button just
 * finish the activity. It makes no requests, so its loading and result callbacks are empty.
 */
package com.brarolia.ptx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.ui.widget.PublicTitle;

public class AuthSucActivity extends BaseActivity2  {
    PublicTitle titleBar;
    TextView submitBtn;

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_suc;
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void initData() {

    }

    /**
     * Both registered views finish the activity; other ids are ignored.
     */
    @Override
    public void onClick(View v, Object bean) {
        int vid = v.getId();
        if (vid == R.id.public_title_left) {
            finish();
        } else if (vid == R.id.btn) {
            finish();
        }
    }

    @Override
    public void onFailure(String tag, String code, String errorMsg) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void onSuccess(String tag, Object bean) {

    }

    /**
     * Registers the back icon and the button so their taps reach onClick.
     */
    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(submitBtn, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        submitBtn = findViewById(R.id.btn);
        ViewStyleUtils.setShapeBackground(submitBtn, 0f, 0, 6, R.color.color_f1f1f1);
        titleBar.setTitleTv("提交成功");
    }
}
