/*
 * Robolectric tests of OpenSupportActivity, where a signed-in user pays a ¥99 guarantee deposit.
 * pay clicks the open button, checks the payment dialog and confirms it. A successful result
 * arrives as RxBus event 152, stored in payAnswer, after which tests check the screen texts, the
 * server's guarantee_status and the cached user info. User "1" starts without the guarantee and
 * user "2" already has it.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.alipay.sdk.app.PayTask;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenSupportActivityTest {
    private ActivityController<OpenSupportActivity> controller;
    /**
     * Stays null when the payment does not complete, as in the cancel case.
     */
    String payAnswer;

    /**
     * Takes the payment result code on the main thread; the paid case waits for "9000".
     */
    @RxSubscribe(code = 152, observeOnThread = EventThread.MAIN)
    public void onPay(String code) {
        payAnswer = code;
    }

    private OpenSupportActivity open() {
        controller = Robolectric.buildActivity(OpenSupportActivity.class).setup();
        return controller.get();
    }

    private void pay(OpenSupportActivity a) {
        // Registers before clicking so the result event cannot arrive unobserved.
        RxBus.getDefault().register(this);
        a.findViewById(R.id.open_tv).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("担保金", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("¥99", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        pay.findViewById(R.id.tv_ok).performClick();
    }

    private String text(OpenSupportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(this);
        // controller is set only in open, so every test must open the activity.
        controller.destroy();
    }

    @Test
    public void notOpenedShowsPriceAndBenefitsThenPaysUnpaid() {
        BackendServer server = TestBackend.signIn("1");
        OpenSupportActivity a = open();
        assertEquals("立即开通", text(a, R.id.open_tv));
        assertEquals("¥99", text(a, R.id.xianjia));
        assertEquals(View.VISIBLE, a.findViewById(R.id.xianjia).getVisibility());
        RecyclerView rv = a.findViewById(R.id.activity_vip_interests_rv);
        TestBackend.waitFor(() -> rv.getChildCount() == 3);
        assertEquals("开通享3大担保权益", text(a, R.id.title1));
        // The third benefit row opens VipSecondActivity with that benefit's title and HTML
        // content.
        rv.getChildAt(2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VipSecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("先行赔付", next.getStringExtra("title"));
        assertEquals("<p>发生纠纷时由平台用担保金<b>先行赔付</b>买家</p>", next.getStringExtra("content"));

        pay(a);
        // Without PayTask.answerPaid the payment ends as cancelled: a toast, no event 152, and
        // status "0" both on the server and in the cache.
        TestBackend.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(payAnswer);
        assertEquals("立即开通", text(a, R.id.open_tv));
        assertEquals("您还没开通担保服务哦 ~", text(a, R.id.time_tv));
        assertEquals("0", server.user("1").get("guarantee_status"));
        assertEquals("0", AMTApplication.getUserInfo().getGuarantee_status());
    }

    @Test
    public void paidAnswerOpensGuaranteeOnServerAndScreen() {
        BackendServer server = TestBackend.signIn("1");
        OpenSupportActivity a = open();
        // Makes the next payment answer as paid; it must come before pay starts it.
        PayTask.answerPaid();
        pay(a);
        TestBackend.waitFor(() -> "9000".equals(payAnswer));
        assertEquals("已开通", text(a, R.id.open_tv));
        assertEquals("您已开通担保服务~", text(a, R.id.time_tv));
        assertEquals(View.GONE, a.findViewById(R.id.xianjia).getVisibility());
        assertEquals("1", server.user("1").get("guarantee_status"));
        assertEquals("1", AMTApplication.getUserInfo().getGuarantee_status());
    }

    @Test
    public void openedHidesPriceAndOpenRowDoesNothing() {
        BackendServer server = TestBackend.signIn("2");
        OpenSupportActivity a = open();
        assertEquals("已开通", text(a, R.id.open_tv));
        assertEquals("您已开通担保服务~", text(a, R.id.time_tv));
        assertEquals("二号商行", text(a, R.id.name_tv));
        assertEquals(View.GONE, a.findViewById(R.id.xianjia).getVisibility());
        // If the latest dialog is the same before and after the click, the row opened no payment
        // dialog for an already-guaranteed user.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.activity_vip_open_rl).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
