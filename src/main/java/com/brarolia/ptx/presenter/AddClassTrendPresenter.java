/*
 * Builds a two-entry field map from the ids string and the category id, then calls the inherited
 * request for api/dynamic/addClass with no files and no result type.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 批量添加动态到分类
 */
public class AddClassTrendPresenter extends BasePresenter {

    public AddClassTrendPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void addTrends(String ids, String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("dynamic_class_label_id", categoryId);
        request("api/dynamic/addClass", params, null, null);
    }
}
