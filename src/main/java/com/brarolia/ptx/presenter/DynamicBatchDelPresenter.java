/*
 * Sends the ids string unchanged as the only field, in an immutable singleton map, with no files
 * and no result type.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;

import java.util.Collections;

/**
 * 批量删除动态，ids 以 | 分隔
 */
public class DynamicBatchDelPresenter extends BasePresenter {

    public DynamicBatchDelPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void batchDelete(String ids) {
        request("api/dynamic/batchDel", Collections.singletonMap("ids", ids), null, null);
    }
}
