/*
 * Forwards the caller's map untouched, so paging, status and the optional content must already be
 * filled in; the reply is read as a list of Trend.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * 上架/下架动态列表（page, limit, status, [content]）
 */
public class GetDynamicUpperDownListPresenter extends BasePresenter {

    public GetDynamicUpperDownListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getList(Map<String, String> params) {
        request("api/dynamic/upperDownList", params, null, new TypeReference<List<Trend>>() {
        });
    }
}
