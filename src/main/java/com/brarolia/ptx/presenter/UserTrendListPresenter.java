/*
 * Forwards the caller's map as the request fields, so the category id, paging and optional content
 * must be set by the caller; the reply is read as a List of Trend.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.Trend;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * 用户的动态列表，带是否已在分类中（dynamic_class_label_id, page, limit, [content]）
 */
public class UserTrendListPresenter extends BasePresenter {

    public UserTrendListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void requestTrends(Map<String, String> params) {
        request("api/dynamic/userList", params, null, new TypeReference<List<Trend>>() {
        });
    }
}
