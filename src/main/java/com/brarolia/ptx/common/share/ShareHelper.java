/*
 * Has no fields or methods beyond a constructor with an empty body.
 */
package com.brarolia.ptx.common.share;

import android.app.Activity;

/**
 * 分享助手：发起分享的页面持有一个，打开分享框时传入（分享目标由 ShareDispatcher 打开）
 */
public class ShareHelper {

    public ShareHelper(Activity activity) {
    }
}
