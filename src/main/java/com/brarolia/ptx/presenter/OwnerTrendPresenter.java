/*
 * Same shape as the forward presenter but calls api/dynamic/save; the files map iterates in
 * insertion order, so callers add images in display order.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 保存自己的动态：dynamic_id、dynamic_title 与按顺序的图片 image1..imageN
 */
public class OwnerTrendPresenter extends BasePresenter {

    public OwnerTrendPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void submit(LinkedHashMap<String, File> files, Map<String, String> fields) {
        request("api/dynamic/save", fields, files, null);
    }
}
