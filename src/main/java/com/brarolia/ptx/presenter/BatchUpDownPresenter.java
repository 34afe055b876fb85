/*
 * Both methods send the same single ids field and differ only in endpoint, batchDown versus
 * batchUpper; neither requests a result type.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.Collections;

/**
 * 批量下架/上架，ids 以 | 分隔
 */
public class BatchUpDownPresenter extends BasePresenter {

    public BatchUpDownPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void batchDown(String ids) {
        request("api/dynamic/batchDown", Collections.singletonMap("ids", ids), null, null);
    }

    public void batchUpper(String ids) {
        request("api/dynamic/batchUpper", Collections.singletonMap("ids", ids), null, null);
    }
}
