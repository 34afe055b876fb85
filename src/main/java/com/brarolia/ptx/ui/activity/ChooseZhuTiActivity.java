/*
 * Two-choice page. Tapping the personal or company entry starts the matching auth page through
 * ActivityJumper. Any other click finishes the page, and the title's back icon is the only other
 * view given this listener. initListener reads the views that initView finds, so initView must run
 * first.
 */
package com.brarolia.ptx.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.base.activity.BaseActivity;
import com.brarolia.ptx.ui.widget.PublicTitle;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.ClickUtils;

/**
 * 首次主体认证前选择店铺主体：个人店铺或企业店铺，选后关闭本页
 */
public class ChooseZhuTiActivity extends BaseActivity {
    PublicTitle publicTitle;
    TextView personalTv;
    TextView companyTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_zhuti;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        publicTitle = findViewById(R.id.public_title_fl);
        publicTitle.setTitleTv("主体认证");
        personalTv = findViewById(R.id.personal_tv);
        companyTv = findViewById(R.id.company_tv);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(), this);
        ClickUtils.setOnClick(personalTv, this);
        ClickUtils.setOnClick(companyTv, this);
    }

    @Override
    public void onClick(View v, Object object) {
        int id = v.getId();
        // Branches on view id, so adding a clickable view without its own branch would make that
        // view close the page.
        if (id == R.id.personal_tv) {
            ActivityJumper.startActivity(this, PersonalAuthActivity.class, true);
        } else if (id == R.id.company_tv) {
            ActivityJumper.startActivity(this, CompanyAuthActivity.class, true);
        } else {
            finish();
        }
    }
}
