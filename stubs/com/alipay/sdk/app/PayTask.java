// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing, cannot be had).
// 没有支付宝可付款：每次都回答用户取消(resultStatus 6001)；只有测试自己调用 answerPaid() 时，下一次支付回答成功(9000)。
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public static synchronized void answerPaid() {
        paid = true;
    }

    /** 在子线程调用，返回 resultStatus/result/memo */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Returns at once with no payment screen; Alipay's payV2 blocks while its payment page
        // runs.
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", paid ? "9000" : "6001");
            result.put("memo", paid ? "" : "用户中途取消");
            result.put("result", paid ? "{\"out_trade_no\":\"" + orderInfo + "\"}" : "");
            paid = false;
        }
        return result;
    }
}
