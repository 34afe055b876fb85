/*
 * Runs a payment as a chain of BaseView callbacks told apart by tag. OK asks PayOrderPresenter,
 * tagged PayOrderPresenter, for an order, and its onSuccess dismisses the dialog and hands the
 * order string to AliPayUtils. The pay status reaches payResult on the UI thread, and on 9000 a
 * second request tagged PayPaidPresenter confirms the order. Its onSuccess saves the new guarantee
 * status and posts on RxBus.
 */
package com.brarolia.ptx.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.core.base.BaseView;
import com.brarolia.ptx.pay.AliPayUtils;
import com.brarolia.ptx.presenter.PayOrderPresenter;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.utils.ToastUtils;

import java.util.Map;

/**
 * 支付框：显示金额，确认后向服务器下单，订单交给支付宝；付款成功后向服务器确认订单，存下担保状态，再通过总线发出 (code, "9000")
 */
public class PayDialog extends Dialog implements BaseView {
    private final Activity activity;
    private final int code;

    public PayDialog(Activity activity, String money, String title, int code, int type) {
        super(activity);
        this.activity = activity;
        this.code = code;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_money)).setText("¥" + money);
        // type is sent as a string; money is the same text shown after the ¥ sign.
        findViewById(R.id.tv_ok).setOnClickListener(v -> new PayOrderPresenter("PayOrderPresenter", this).getOrder(type + "", money));
    }

    public void showDialog() {
        show();
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void onFailure(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        // Any other tag is handled as the order response below.
        if ("PayPaidPresenter".equals(tag)) {
            UserInfo user = AMTApplication.getUserInfo();
            // data is read as a string map holding guarantee_status; saving through setUserInfo
            // also writes it to SpUtils.
            user.setGuarantee_status(((Map<String, String>) data).get("guarantee_status"));
            AMTApplication.setUserInfo(user);
            RxBus.getDefault().post(code, "9000");
            return;
        }
        dismiss();
        String order = ((Map<String, String>) data).get("order");
        // The status callback is moved to the UI thread before payResult shows toasts or starts
        // the next request.
        AliPayUtils.pay(activity, order, status -> activity.runOnUiThread(() -> payResult(order, status)));
    }

    /**
     * 支付宝的回答：成功时向服务器确认订单，其余只提示
     */
    private void payResult(String order, String status) {
        if (TextUtils.equals(status, "9000")) {
            // order_no is everything after the first order_no= to the end of the string, e.g.
            // app_id=1&order_no=A12 gives A12.
            new PayOrderPresenter("PayPaidPresenter", this).paid(order.substring(order.indexOf("order_no=") + 9));
        } else if (TextUtils.equals(status, "8000")) {
            ToastUtils.show(R.string.pay_result_loading);
        } else if (TextUtils.equals(status, "6001")) {
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            ToastUtils.show(R.string.pay_result_fail);
        }
    }
}
