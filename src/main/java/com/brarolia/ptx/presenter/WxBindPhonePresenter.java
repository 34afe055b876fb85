/*
 * Sends the caller's map as given to api/user/bindPhone with no files and no result type; nothing
 * here checks its keys.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.Map;

/**
 * 微信账号绑定手机号：phone、code、unionid
 */
public class WxBindPhonePresenter extends BasePresenter {

    public WxBindPhonePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void bindPhone(Map<String, String> map) {
        request("api/user/bindPhone", map, null, null);
    }
}
