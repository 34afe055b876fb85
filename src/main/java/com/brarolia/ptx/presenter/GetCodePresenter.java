/*
 * Puts phone and type into a fresh map and requests a code; the type value is not checked here, so
 * any string is sent.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码，type：2 修改密码，4 绑定手机，5 更换手机
 */
public class GetCodePresenter extends BasePresenter {

    public GetCodePresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getCode(String phone, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", type);
        request("api/sms/getCode", map, null, null);
    }
}
