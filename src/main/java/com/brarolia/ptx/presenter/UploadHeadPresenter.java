/*
 * Sends one file under the key head with no text fields and reads the reply as HeadBean; the file
 * map is an immutable singleton.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.HeadBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.Collections;

/**
 * 上传用户头像
 */
public class UploadHeadPresenter extends BasePresenter {

    public UploadHeadPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void upload(File file) {
        request("api/user/uploadHead", null, Collections.singletonMap("head", file), new TypeReference<HeadBean>() {
        });
    }
}
