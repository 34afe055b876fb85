/*
 * Parameterless request to api/app/version with a VersionInfo result type; request() is a
 * no-argument overload of the inherited four-argument request.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.VersionInfo;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 最新版本信息
 */
public class VersionPresenter extends BasePresenter {

    public VersionPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        request("api/app/version", null, null, new TypeReference<VersionInfo>() {
        });
    }
}
