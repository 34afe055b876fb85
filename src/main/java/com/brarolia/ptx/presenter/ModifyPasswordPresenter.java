/*
 * Sends the caller's field map as is, so the password digest and the code must be in place before
 * modifyPassword is called.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.Map;

/**
 * 凭验证码修改密码，密码为摘要
 */
public class ModifyPasswordPresenter extends BasePresenter {

    public ModifyPasswordPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void modifyPassword(Map<String, String> fields) {
        request("api/user/modifyPassword", fields, null, null);
    }
}
