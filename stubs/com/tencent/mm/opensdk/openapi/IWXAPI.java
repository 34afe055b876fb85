// Stand-in for WeChat's open SDK com.tencent.mm.opensdk.openapi.IWXAPI (WeChat Pay: billing, cannot be had).
// 没有微信可付款：像微信一样把结果送回 App 的 <包名>.wxapi.WXPayEntryActivity，每次都是用户取消(errCode -2)；
// 只有测试自己调用 answerPaid() 时，下一次支付回答已支付(0)。
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean paid;
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public static synchronized void answerPaid() {
        paid = true;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    /**
     * req is never read here; the WeChat SDK sends the PayReq to the WeChat app, which shows the
     * payment screen.
     */
    public boolean sendReq(PayReq req) {
        int errCode;
        synchronized (IWXAPI.class) {
            errCode = paid ? 0 : -2;
            paid = false;
        }
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtra(EXTRA_ERR_CODE, errCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** 微信回到 App 时带回的结果 */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
