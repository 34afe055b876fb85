/*
 * Parses the payment JSON into a PayReq and sends it through an API created for the payload's
 * appid. That appid is also stored in the static field, which all instances share, so other
 * classes can read it through getAppId. It stays null until subWXPayInfo has run once.
 */
package com.brarolia.ptx.pay;

import android.app.Activity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：把 H5 给的支付参数交给微信，结果由 WXPayEntryActivity 通过总线 154 发出 errCode
 */
public class WxPayHelper {
    static String appId;
    private final Activity activity;

    public WxPayHelper(Activity activity) {
        this.activity = activity;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * @param json 微信支付参数 {appid, partnerid, prepayid, package, noncestr, timestamp, sign}
     */
    public void subWXPayInfo(String json) {
        Map<String, Object> info;
        try {
            // Any parse failure, including malformed JSON, is rethrown unchecked as
            // IllegalArgumentException.
            info = new ObjectMapper().readValue(json, Map.class);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        PayReq req = new PayReq();
        // String.valueOf turns numeric values into text; for example, a timestamp parsed as the
        // number 12345 becomes "12345".
        req.appId = String.valueOf(info.get("appid"));
        req.partnerId = String.valueOf(info.get("partnerid"));
        req.prepayId = String.valueOf(info.get("prepayid"));
        req.packageValue = String.valueOf(info.get("package"));
        req.nonceStr = String.valueOf(info.get("noncestr"));
        req.timeStamp = String.valueOf(info.get("timestamp"));
        req.sign = String.valueOf(info.get("sign"));
        appId = req.appId;
        // The API is created and registered with this payload's appid on every call, before the
        // request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        api.sendReq(req);
    }
}
