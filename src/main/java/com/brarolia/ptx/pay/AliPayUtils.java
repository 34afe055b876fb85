package com.brarolia.ptx.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brarolia.ptx.rxbus.RxBus;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起，结果通过总线发出 (code, resultStatus)
 */
public class AliPayUtils {

    public static void pay(final Activity activity, final String orderInfo, final int code) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            RxBus.getDefault().post(code, result.get("resultStatus"));
        }).start();
    }
}
