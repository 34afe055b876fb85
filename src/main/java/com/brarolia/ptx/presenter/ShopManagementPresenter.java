/*
 * The no-argument request() overloads the inherited four-argument request, calling it with no
 * fields, no files and a ShopManagerBean result type.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.ShopManagerBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 今日、昨日与全部动态数
 */
public class ShopManagementPresenter extends BasePresenter {

    public ShopManagementPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        request("api/shop/statistics", null, null, new TypeReference<ShopManagerBean>() {
        });
    }
}
