/*
 * Passes fields and files to the forward endpoint; the LinkedHashMap type fixes iteration to
 * insertion order, so images must be added from image1 upward.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 转发别人的动态为自己的新动态：dynamic_id、dynamic_title 与按顺序的图片 image1..imageN
 */
public class OtherTrendPresenter extends BasePresenter {

    public OtherTrendPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void submit(LinkedHashMap<String, File> files, Map<String, String> fields) {
        request("api/dynamic/forward", fields, files, null);
    }
}
