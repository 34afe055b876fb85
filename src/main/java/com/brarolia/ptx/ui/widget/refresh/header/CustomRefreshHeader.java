/*
 * Pull-to-refresh header that adds nothing to ClassicsHeader except a constructor taking only a
 * Context.
 */
package com.brarolia.ptx.ui.widget.refresh.header;

import android.content.Context;

import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * 列表下拉刷新的头部视图（经典样式）
 */
public class CustomRefreshHeader extends ClassicsHeader {

    public CustomRefreshHeader(Context context) {
        super(context);
    }
}
