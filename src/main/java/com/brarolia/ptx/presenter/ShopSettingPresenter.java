/*
 * Loads the shop settings with no fields or files and reads the reply as ShopSettingBean through
 * an anonymous TypeReference.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.ShopSettingBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 店铺设置
 */
public class ShopSettingPresenter extends BasePresenter {

    public ShopSettingPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        request("api/shop/setting", null, null, new TypeReference<ShopSettingBean>() {
        });
    }
}
