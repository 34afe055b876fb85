/*
 * Parameterless request whose reply is read as a List of SupportBean; the anonymous TypeReference
 * keeps the element type that a plain class literal would lose.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.SupportBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * 售后服务项列表
 */
public class SupportPresenter extends BasePresenter {

    public SupportPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        request("api/app/supportList", null, null, new TypeReference<List<SupportBean>>() {
        });
    }
}
