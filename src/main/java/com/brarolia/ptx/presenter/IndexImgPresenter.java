/*
 * request() is a no-argument overload of the inherited four-argument request; the reply is typed
 * as a plain string map rather than a bean.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * 首页图片 {img_url}
 */
public class IndexImgPresenter extends BasePresenter {

    public IndexImgPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        request("api/app/indexImg", null, null, new TypeReference<Map<String, String>>() {
        });
    }
}
