/*
 * Receives the WeChat Pay result, hands it to onResp through the WeChat API, and closes at once.
 */
package com.brarolia.ptx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brarolia.ptx.pay.WxPayHelper;
import com.brarolia.ptx.rxbus.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页：把 errCode 通过总线 154 发出后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with WxPayHelper's app id; handleIntent reads the launch intent and,
        // when it carries a result, calls onResp.
        WXAPIFactory.createWXAPI(this, WxPayHelper.getAppId()).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Posts only errCode under event 154; in the WeChat SDK, 0 means paid and -2 means the
        // user cancelled.
        RxBus.getDefault().post(154, resp.errCode);
    }
}
