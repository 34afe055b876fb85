/*
 * No fields or files are sent; an anonymous TypeReference subclass captures MessageBean as the
 * result type so it survives erasure.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.MessageBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 控制台提醒
 */
public class MessagePresenter extends BasePresenter {

    public MessagePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        request("api/user/message", null, null, new TypeReference<MessageBean>() {
        });
    }
}
