/*
 * Each call starts a fresh thread for the blocking payV2 call, so the caller's thread never waits;
 * the code overload turns the status into a bus post.
 */
package com.brarolia.ptx.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brarolia.ptx.rxbus.RxBus;

import java.util.Map;
import java.util.function.Consumer;

/**
 * 支付宝支付：在子线程调起，结果通过总线发出 (code, resultStatus)，或交给调用方
 */
public class AliPayUtils {

    public static void pay(final Activity activity, final String orderInfo, final int code) {
        pay(activity, orderInfo, status -> RxBus.getDefault().post(code, status));
    }

    /**
     * 结果 resultStatus 在子线程交给 onResult
     */
    public static void pay(final Activity activity, final String orderInfo, final Consumer<String> onResult) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // If the result map has no resultStatus entry, onResult receives null.
            onResult.accept(result.get("resultStatus"));
        }).start();
    }
}
