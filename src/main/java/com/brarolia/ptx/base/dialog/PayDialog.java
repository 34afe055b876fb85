package com.brarolia.ptx.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.core.base.BaseView;
import com.brarolia.ptx.pay.AliPayUtils;
import com.brarolia.ptx.presenter.PayOrderPresenter;
import com.brarolia.ptx.utils.ToastUtils;

import java.util.Map;

/**
 * 支付框：显示金额，确认后向服务器下单，订单交给支付宝，结果通过总线发出 (code, resultStatus)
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
        dismiss();
        AliPayUtils.pay(activity, ((Map<String, String>) data).get("order"), code);
    }
}
