/*
 * Sends the caller's file map and text fields together to api/auth/personal; file keys and field
 * names are chosen by the caller, not here.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.io.File;
import java.util.Map;

/**
 * 提交个人实名认证：姓名、身份证号与正反面照片
 */
public class PersonalAuthPresenter extends BasePresenter {

    public PersonalAuthPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void submit(Map<String, File> files, Map<String, String> fields) {
        request("api/auth/personal", fields, files, null);
    }
}
