/*
 * Sends the caller's map as given to api/user/replacePhone with no files and no result type;
 * nothing here checks its keys or codes.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.Map;

/**
 * 更换手机号：phone、code 为当前手机号及验证码，new_phone、new_code 为新手机号及验证码
 */
public class ReplaceBindPhonePresenter extends BasePresenter {

    public ReplaceBindPhonePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void replacePhone(Map<String, String> map) {
        request("api/user/replacePhone", map, null, null);
    }
}
