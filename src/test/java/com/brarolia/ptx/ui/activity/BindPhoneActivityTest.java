/*
 * Robolectric tests drive BindPhoneActivity in its two modes, chosen by the "type" extra: 0 binds
 * a phone number, and 1 first verifies the current number and then replaces it. Each test signs
 * user "1" in, types a number and requests an SMS code. It reads the code back from the backend
 * server, submits it, then checks the toast, the server's stored mobile, the cached user info and
 * whether the activity finishes. setUp registers the test on RxBus so event 25 can set the bound
 * flag, and tearDown unregisters it and destroys the controller.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    private BackendServer server;
    private ActivityController<BindPhoneActivity> controller;
    private BindPhoneActivity activity;
    private EditText phoneEt;
    private EditText codeEt;
    private TextView getCodeTv;
    private TextView loginTv;
    private boolean bound;

    /**
     * Runs on the main thread for RxBus event 25 and ignores the payload;
     * bindsPhoneWithTheRightCode waits on the flag it sets.
     */
    @RxSubscribe(code = 25, observeOnThread = EventThread.MAIN)
    public void bound(String s) {
        bound = true;
    }

    @Before
    public void setUp() {
        server = TestBackend.signIn("1");
        RxBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(this);
        // controller is only assigned in open, so every test must call open before tearDown runs.
        controller.pause().stop().destroy();
    }

    private void open(int type) {
        // With 0 the title reads "绑定手机" and with 1 it reads "当前手机验证".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("type", type);
        controller = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup();
        activity = controller.get();
        phoneEt = activity.findViewById(R.id.activity_login_mobile_et);
        codeEt = activity.findViewById(R.id.activity_login_getcode_et);
        getCodeTv = activity.findViewById(R.id.activity_login_getcode_tv);
        loginTv = activity.findViewById(R.id.login_tv);
    }

    private void type(String phone) {
        // Appends one character at a time, as typing would, so the field formats as it goes:
        // "13912345678" ends up shown as "139 1234 5678".
        for (char c : phone.toCharArray()) {
            phoneEt.append(String.valueOf(c));
        }
    }

    /** 点击有 500ms 防抖：同一按钮的再次点击等过这段时间 */
    private static void clickAgain(View v) {
        long t = System.currentTimeMillis();
        // Spins until more than 550 ms have passed, 50 ms beyond the 500 ms debounce, so the
        // repeated click is not dropped.
        TestBackend.waitFor(() -> System.currentTimeMillis() - t > 550);
        v.performClick();
    }

    /** 获取验证码并等到服务器发出，返回验证码 */
    private String getCode(String phone, String type) {
        getCodeTv.performClick();
        // The type argument is the SMS type the server records for the request: "4" in bind mode
        // and "5" for both steps of replace mode.
        TestBackend.waitFor(() -> server.smsCode(phone, type) != null);
        return server.smsCode(phone, type);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.public_title_tv)).getText().toString();
    }

    @Test
    public void bindsPhoneWithTheRightCode() {
        open(0);
        assertEquals("绑定手机", title());
        // The get-code button stays disabled until the number is complete: seven digits leave it
        // off, eleven turn it on.
        assertFalse(getCodeTv.isEnabled());
        type("1391234");
        assertFalse(getCodeTv.isEnabled());
        type("5678");
        assertEquals("139 1234 5678", phoneEt.getText().toString());
        assertTrue(getCodeTv.isEnabled());
        String code = getCode("13912345678", "4");
        TestBackend.waitFor(() -> activity.getString(R.string.login_getcode_suc).equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.waitFor(() -> getCodeTv.getText().toString().matches("\\d+秒后重新获取"));
        assertFalse(getCodeTv.isEnabled());
        // A five-character prefix of the code must keep the submit button disabled; only the full
        // code enables it.
        codeEt.setText(code.substring(0, 5));
        TestBackend.waitFor(() -> true);
        assertFalse(loginTv.isEnabled());
        codeEt.setText(code);
        TestBackend.waitFor(() -> loginTv.isEnabled());
        loginTv.performClick();
        // bound is set only by the event-25 handler, so this waits for the activity to post that
        // event.
        TestBackend.waitFor(() -> bound);
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        // The new number must reach both the server record and the app-wide cached user info.
        assertEquals("13912345678", server.user("1").get("mobile"));
        assertEquals("13912345678", AMTApplication.getUserInfo().getMobile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        open(0);
        type("13912345678");
        String code = getCode("13912345678", "4");
        // Replaces only the first digit, with 9, or with 0 if it already is 9, so the code is
        // surely wrong: "481234" becomes "981234", "912345" becomes "012345".
        codeEt.setText(code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        loginTv.performClick();
        TestBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // "13800138000" is user 1's number before the attempt, so a rejected code leaves it
        // unchanged.
        assertEquals("13800138000", server.user("1").get("mobile"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void replacesPhoneInTwoSteps() {
        open(1);
        assertEquals("当前手机验证", title());
        type("13800138000");
        assertEquals("138 0013 8000", phoneEt.getText().toString());
        // Step one verifies the current number 13800138000 with an SMS of type "5".
        codeEt.setText(getCode("13800138000", "5"));
        TestBackend.waitFor(() -> !getCodeTv.isEnabled());
        loginTv.performClick();
        // Submitting step one switches the same screen to step two: new title and button text,
        // both fields cleared, get-code label reset.
        assertEquals("更换手机号", title());
        assertEquals("确认更换", loginTv.getText().toString());
        assertEquals("", phoneEt.getText().toString());
        assertEquals("", codeEt.getText().toString());
        assertEquals(activity.getString(R.string.login_getcode), getCodeTv.getText().toString());

        type("13912345678");
        TestBackend.waitFor(() -> true);
        assertTrue(getCodeTv.isEnabled());
        // These buttons were already clicked in step one, so each click first waits out the
        // debounce.
        clickAgain(getCodeTv);
        TestBackend.waitFor(() -> server.smsCode("13912345678", "5") != null);
        codeEt.setText(server.smsCode("13912345678", "5"));
        clickAgain(loginTv);
        TestBackend.waitFor(() -> activity.isFinishing());
        assertEquals("手机号更换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", server.user("1").get("mobile"));
        assertEquals("13912345678", AMTApplication.getUserInfo().getMobile());
    }
}
