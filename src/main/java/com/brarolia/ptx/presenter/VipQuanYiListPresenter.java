/*
 * Fetches the benefit list with no fields or files; the reply is read as a List of VipQuanYi,
 * keeping only name and details per entry.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.VipQuanYi;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * 担保权益列表
 */
public class VipQuanYiListPresenter extends BasePresenter {

    public VipQuanYiListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getList() {
        request("api/vip/quanyiList", null, null, new TypeReference<List<VipQuanYi>>() {
        });
    }
}
