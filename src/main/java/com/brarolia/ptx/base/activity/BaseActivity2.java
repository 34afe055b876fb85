/*
 * An Activity base that is also a BaseView, whose loadData just calls the subclass's initData.
 */
package com.brarolia.ptx.base.activity;

import com.brarolia.ptx.core.base.BaseView;

/**
 * 带请求回调的 Activity 基类，数据在 initData 中加载
 */
public abstract class BaseActivity2 extends BaseActivity implements BaseView {

    public abstract void initData();

    @Override
    public void loadData() {
        initData();
    }
}
