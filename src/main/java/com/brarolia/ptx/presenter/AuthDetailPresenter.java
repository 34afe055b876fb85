/*
 * Parameterless request whose reply is typed as AuthDetailBean through an anonymous TypeReference,
 * which keeps the generic type available at runtime.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.AuthDetailBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 实名认证详情
 */
public class AuthDetailPresenter extends BasePresenter {

    public AuthDetailPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getAuthDetail() {
        request("api/auth/detail", null, null, new TypeReference<AuthDetailBean>() {
        });
    }
}
