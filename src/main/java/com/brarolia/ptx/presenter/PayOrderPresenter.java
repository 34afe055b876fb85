/*
 * Two calls a payment flow makes in turn: getOrder sends type and money, then paid sends order_no
 * once payment succeeds. Each builds a fresh field map, sends no files, and has its reply read as
 * a string-to-string map.
 */
package com.brarolia.ptx.presenter;

import com.brarolia.ptx.core.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * 下单，返回给支付 SDK 的订单串 {order}；付款成功后确认订单，返回 {guarantee_status}
 */
public class PayOrderPresenter extends BasePresenter {

    public PayOrderPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getOrder(String type, String money) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("money", money);
        request("api/pay/order", map, null, new TypeReference<Map<String, String>>() {
        });
    }

    public void paid(String orderNo) {
        Map<String, String> map = new HashMap<>();
        map.put("order_no", orderNo);
        request("api/pay/paid", map, null, new TypeReference<Map<String, String>>() {
        });
    }
}
