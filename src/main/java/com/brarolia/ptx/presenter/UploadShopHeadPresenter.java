/*
 * Uploads one file as multipart part "head" to api/user/uploadShopHead with no other fields; the
 * data of a "200" reply is converted to HeadBean and handed to onSuccess under this presenter's
 * tag.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.bean.HeadBean;
import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.Collections;

/**
 * 上传店铺头像
 */
public class UploadShopHeadPresenter extends BasePresenter {

    public UploadShopHeadPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void upload(File file) {
        request("api/user/uploadShopHead", null, Collections.singletonMap("head", file), new TypeReference<HeadBean>() {
        });
    }
}
