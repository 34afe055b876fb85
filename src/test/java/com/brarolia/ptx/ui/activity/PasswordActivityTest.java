/*
 * Drives the password screen under Robolectric in its three modes, chosen by the "type" extra,
 * against the test backend signed in as user "1". Each test opens the screen, types into fields
 * one character at a time, submits through onClick and reads the latest toast. Field text builds
 * up across fill calls, so each call adds only what the next step needs. The bus subscribers
 * record which codes were posted, and tearDown unregisters them and destroys the activity.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.*;
import com.brarolia.ptx.utils.EncryptUtils;
import com.brarolia.ptx.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PasswordActivity> controller;
    private PasswordActivity a;
    private BackendServer server;
    /**
     * Codes received from the bus; tests only check contains, so repeats do no harm.
     */
    final List<Integer> posted = new ArrayList<>();

    /**
     * Each subscriber ignores its String payload and only records its own code.
     */
    @RxSubscribe(code = 23, observeOnThread = EventThread.MAIN)
    public void on23(String s) {
        posted.add(23);
    }

    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void on30(String s) {
        posted.add(30);
    }

    @RxSubscribe(code = 9, observeOnThread = EventThread.MAIN)
    public void on9(String s) {
        posted.add(9);
    }

    private void open(int type) {
        server = TestBackend.signIn("1");
        // Registering before the activity is built means events it posts during setup still reach
        // these subscribers.
        RxBus.getDefault().register(this);
        controller = Robolectric.buildActivity(PasswordActivity.class, new Intent(app, PasswordActivity.class).putExtra("type", type)).setup();
        a = controller.get();
    }

    private TextView view(int id) {
        return a.findViewById(id);
    }

    /**
     * Appends instead of calling setText, so each keystroke goes through the field's listeners;
     * that is what spaces the phone number out as it grows. Existing text is never cleared.
     */
    private void type(int id, String text) {
        EditText et = a.findViewById(id);
        for (char c : text.toCharArray()) {
            et.append(String.valueOf(c));
        }
    }

    /** 填验证码与两次密码并提交，返回提交后的提示 */
    private String fill(String code, String password, String password2) {
        // Because fields are appended to, fill("", "", "abc457") after fill(code, "abc456", "")
        // submits the code, "abc456" and "abc457".
        type(R.id.activity_login_getcode_et, code);
        type(R.id.activity_login_password_et, password);
        type(R.id.activity_login_password_et2, password2);
        // Resetting first means the wait below can only be ended by a toast raised by this submit.
        ShadowToast.reset();
        a.onClick(view(R.id.login_tv), null);
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String getCode() {
        type(R.id.activity_login_mobile_et, "13800138000");
        view(R.id.activity_login_getcode_tv).performClick();
        TestBackend.waitFor(() -> server.smsCode("13800138000", "2") != null);
        return server.smsCode("13800138000", "2");
    }

    @After
    public void tearDown() {
        RxBus.getDefault().unregister(this);
        controller.destroy();
    }

    @Test
    public void modifyFormRulesThenChangesPasswordAndLogsOut() {
        open(2);
        assertEquals("修改密码", view(R.id.public_title_tv).getText().toString());
        assertEquals("确认修改", view(R.id.login_tv).getText().toString());
        assertFalse(view(R.id.activity_login_getcode_tv).isEnabled());
        // Ten digits leave the button disabled; the eleventh digit at 104 completes the number,
        // regroups it and enables the button.
        type(R.id.activity_login_mobile_et, "1380013800");
        assertEquals("138 0013 800", view(R.id.activity_login_mobile_et).getText().toString());
        assertFalse(view(R.id.activity_login_getcode_tv).isEnabled());
        type(R.id.activity_login_mobile_et, "0");
        assertEquals("138 0013 8000", view(R.id.activity_login_mobile_et).getText().toString());
        assertTrue(view(R.id.activity_login_getcode_tv).isEnabled());

        view(R.id.activity_login_getcode_tv).performClick();
        TestBackend.waitFor(() -> "60秒后重新获取".equals(view(R.id.activity_login_getcode_tv).getText().toString()));
        assertEquals(app.getString(R.string.login_getcode_suc), ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.activity_login_getcode_tv).isEnabled());
        String code = server.smsCode("13800138000", "2");

        assertEquals(app.getString(R.string.forgot_new_password), fill("", "", ""));
        assertFalse(view(R.id.login_tv).isEnabled());
        assertEquals(app.getString(R.string.forgot_re_new_password), fill(code, "abc456", ""));
        assertEquals(app.getString(R.string.forgot_password_not_consistent), fill("", "", "abc457"));
        // Clears only the confirmation field, otherwise the next fill would produce
        // "abc457abc456".
        view(R.id.activity_login_password_et2).setText("");
        assertEquals(app.getString(R.string.forgot_password_suc), fill("", "", "abc456"));
        assertTrue(view(R.id.login_tv).isEnabled());
        // The backend stores EncryptUtils.encrypt of the password, so digests are compared rather
        // than plain text.
        assertEquals(EncryptUtils.encrypt("abc456"), server.user("1").get("password"));
        // The defaults "x" and true can only come back if the keys are missing, so these results
        // show the token was written empty and the login flag set to false.
        assertEquals("", SpUtils.get("KEY_TOKEN", "x"));
        assertEquals(false, SpUtils.get("KEY_IS_LOGIN", true));
        assertNull(AMTApplication.getUserInfo());
        TestBackend.waitFor(() -> posted.contains(23) && posted.contains(30));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
        // The home screen starts in a new, cleared task, so the screens behind it are dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void findPasswordLogsOutAndWrongCodeShowsServerMessage() {
        open(1);
        assertEquals("找回密码", view(R.id.public_title_tv).getText().toString());
        assertEquals("找回密码", view(R.id.login_tv).getText().toString());
        String code = getCode();
        // Chooses a six-digit value that cannot equal the real code, so the server rejects it and
        // its own message becomes the toast.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", fill(wrong, "abc456", "abc456"));
        // Only the code is cleared; both "abc456" entries from the previous fill remain and are
        // submitted with the correct code.
        view(R.id.activity_login_getcode_et).setText("");
        assertEquals("找回密码成功,请重新登录", fill(code, "", ""));
        assertEquals(EncryptUtils.encrypt("abc456"), server.user("1").get("password"));
        assertNull(AMTApplication.getUserInfo());
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setPasswordStoresDigestInUser() {
        open(3);
        assertEquals("设置密码", view(R.id.public_title_tv).getText().toString());
        assertEquals("设置密码", view(R.id.login_tv).getText().toString());
        // In mode 3 the cached user info gets the new digest, code 9 is posted and the screen
        // finishes.
        assertEquals("密码设置成功", fill(getCode(), "qwe789", "qwe789"));
        assertEquals(EncryptUtils.encrypt("qwe789"), AMTApplication.getUserInfo().getPassword());
        TestBackend.waitFor(() -> posted.contains(9));
        assertTrue(a.isFinishing());
    }
}
