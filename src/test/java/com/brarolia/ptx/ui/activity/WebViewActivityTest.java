/*
 * Robolectric tests for WebViewActivity, which loads an H5 page into a ProgressWebView and answers
 * calls from it through JavaScript interfaces. Each test calls open, which starts the local test
 * backend, can mark the privacy agreement as accepted in SpUtils, and builds the activity. The
 * helpers then call bridge methods by reflection, wait on toasts or backend-driven conditions
 * through TestBackend.waitFor, and inspect the page through the WebView's shadow. The @Before hook
 * empties FileProvider's root cache and @After destroys the current controller, so each test has
 * to set controller, here through open, before tearDown runs.
 */
package com.brarolia.ptx.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.brarolia.ptx.R;
import com.brarolia.ptx.TestBackend;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.ui.widget.ProgressWebView;
import com.brarolia.ptx.utils.SpUtils;
import com.brarolia.ptx.wxapi.WXPayEntryActivity;
import com.darsh.multipleimageselect.models.Image;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The Robolectric application, used for system services, the package manager, permissions and
     * string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and replaced in openWxExitVibrateAndBack; tearDown destroys whichever controller
     * is current at the end.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    /**
     * The running backend, used for its base URL and for editing its live state, such as the
     * version map and user records.
     */
    private BackendServer server;

    /** 启动首页；agreed 为 true 时视为已同意过隐私协议 */
    private WebViewActivity open(boolean agreed) {
        // The backend is started before the activity and the agreement flag is written before
        // buildActivity, because launchWaitsForAgreementThenRequests shows the activity decides at
        // launch whether to wait before it makes requests.
        server = TestBackend.start();
        if (agreed) {
            SpUtils.put("KEY_FIRST_INTER", false);
        }
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private ShadowWebView web() {
        return shadowOf((ProgressWebView) activity.findViewById(R.id.webview));
    }

    /** H5 调用名为 name 的接口（12 个接口在各测试里都按名字调用到） */
    private void js(String name, Object... args) throws Exception {
        // Fetches the object registered under the same name as the method, then invokes every
        // declared method with that name on it, passing args. setAccessible allows the call even
        // when the bridge class is not public. A name with no registered interface leaves bridge
        // null, and getClass then throws.
        Object bridge = web().getJavascriptInterface(name);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    private void waitToast(String text) {
        // text.equals keeps the check false while no toast has been shown yet, since the latest
        // toast text is then null.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void install(String pkg) {
        // Only the package name is filled in; that is enough for the activity's installed-app
        // checks to find WeChat or Alipay.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** FileProvider 按 authority 缓存根目录，而每个测试的存储目录不同 */
    @Before
    public void clearFileProviderCache() throws Exception {
        // sCache is a private static map, so it is reached by reflection and emptied. Without
        // this, a later test could resolve file URIs against the storage root that an earlier test
        // cached.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void launchWaitsForAgreementThenRequests() throws Exception {
        // Without agreement the index page still loads with JavaScript enabled and the android_ptx
        // user agent, but KEY_VERSION stays empty, showing that nothing has been stored from the
        // backend yet.
        open(false);
        assertEquals("https://webapp.example/h5/index", web().getLastLoadedUrl());
        ProgressWebView webView = activity.findViewById(R.id.webview);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("android_ptx", webView.getSettings().getUserAgentString());
        assertEquals("", SpUtils.get("KEY_VERSION", ""));

        // Login is set to true first so the next asserts prove that accepting the agreement clears
        // it and resets the user id to "0".
        SpUtils.put("KEY_IS_LOGIN", true);
        js("acceptPrivateAgreement");
        assertEquals(false, SpUtils.get("KEY_FIRST_INTER", true));
        assertEquals(false, SpUtils.get("KEY_IS_LOGIN", true));
        assertEquals("0", SpUtils.get("KEY_LOGIN_USERID", ""));
        // The requests run off the main thread, so the test polls until both the auth image and
        // the service version are stored; the expected values come from the backend's seed data
        // and its base URL.
        TestBackend.waitFor(() -> !"".equals(SpUtils.get("KEY_AUTH_IMG", "")) && !"".equals(SpUtils.get("KEY_SERVICE_VERSION", "")));
        assertEquals("100", SpUtils.get("KEY_SERVICE_VERSION", ""));
        assertEquals("收货后七天内，商品完好可无理由退货", SpUtils.get("KEY_SEVEN_CONTENT", ""));
        assertEquals(server.baseUrl() + "img/svc_huanma.png", SpUtils.get("KEY_HUANMA_IMG", ""));
        assertEquals(server.baseUrl() + "img/svc_huankuan.png", SpUtils.get("KEY_HUANKUAN_IMG", ""));

        // onPageFinished is called by hand; the activity answers by evaluating JavaScript that
        // stores its version label in the page's localStorage.
        web().getWebViewClient().onPageFinished(webView, "https://webapp.example/h5/index");
        assertEquals("window.localStorage.setItem('ptx_version', '版本 V1.0.0')", web().getLastEvaluatedJavascript());
    }

    @Test
    public void checkUpdateOffersOnlyANewerApk() throws Exception {
        open(true);
        // 逐段比较：同版本（带字母的也是）、旧版本、updtype 0、非 apk 地址都只提示已是最新；2.0 与 1.0.10 比 1.0.0 新
        String[][] cases = {{"1.0.0", "1", "apk"}, {"0.9.9", "1", "apk"}, {"1.0.3", "0", "apk"}, {"1.0.3", "1", "zip"}, {"1.0.0-beta", "1", "apk"},
                {"2.0", "1", "apk"}, {"1.0.10", "1", "apk"}};
        // Each case edits the backend's live version map and clears the toast and dialog shadows,
        // so the wait ends only on this call's own outcome.
        for (String[] c : cases) {
            server.version().put("newversion", c[0]);
            server.version().put("updtype", c[1]);
            server.version().put("updurl", server.baseUrl() + "app/ptx." + c[2]);
            ShadowToast.reset();
            ShadowDialog.reset();
            js("checkUpdate");
            TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);
            // The case's version string is the assert message, so a failure names its case. Only
            // 2.0 and 1.0.10 expect no toast, because a dialog appears instead; for 1.0.10 against
            // 1.0.0, the third segments compare as 10 > 0.
            assertEquals(c[0], c[0].matches("2.0|1.0.10") ? null : "已经是最新版本", ShadowToast.getTextOfLatestToast());
        }
        // The latest dialog belongs to the last case, 1.0.10; its message is the update notes from
        // the backend's seed data.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 修复已知问题\n2. 优化动态上下架体验", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Pressing OK queues a download; it is the only request made here, so it sits at index 0
        // and points at the apk URL.
        dialog.findViewById(R.id.tv_ok).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(server.baseUrl() + "app/ptx.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void loginUserInfoSavesUserAndOpensShopManager() throws Exception {
        open(true);
        // Another activity is started first, so the asserts below can show that saving a user
        // finishes other activities but not this one.
        AuthSucActivity other = Robolectric.buildActivity(AuthSucActivity.class).setup().get();
        // Malformed JSON is rejected without storing any user info.
        js("loginUserInfo", "{not json");
        assertNull(AMTApplication.getUserInfo());
        // The backend's record for user 1 is serialised exactly as the server holds it, so the
        // saved token, VIP flags and ids come from the seed data.
        js("loginUserInfo", new ObjectMapper().writeValueAsString(server.user("1")));
        assertEquals("1", AMTApplication.getUserInfo().getUserId());
        assertEquals("token-1", SpUtils.get("KEY_TOKEN", ""));
        assertEquals("1", SpUtils.get("KEY_MAIN_USER_ID", ""));
        assertEquals(1, SpUtils.get("KEY_IS_VIP", -1));
        assertEquals(0, SpUtils.get("KEY_IS_DK", -1));
        assertEquals(true, SpUtils.get("KEY_IS_LOGIN", false));
        assertEquals("1", SpUtils.get("KEY_LOGIN_USERID", ""));
        assertTrue(other.isFinishing());
        assertFalse(activity.isFinishing());
        js("openShopManager");
        // openShopManager passes the stored user id to ShopManagerActivity as the userId extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopManagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("userId"));
    }

    @Test
    public void downloadSavesToMediaStoreAndShareStartsChooser() throws Exception {
        // Storage is reported as mounted before the activity is built, so saving to external media
        // is possible.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(true);
        // A bare name with no host cannot be fetched, which gives the failure toast.
        js("downloadImg", "missing.png");
        waitToast("下载失败,请稍后再试");
        js("downloadImg", server.baseUrl() + "img/t101_1.png");
        waitToast("保存成功");
        // A successful save is recorded as an insert into the MediaStore images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        js("shareImgWx", server.baseUrl() + "img/t101_2.png");
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Sharing starts a chooser; the wrapped intent inside it is an ACTION_SEND that carries
        // the image as its stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        TestBackend.waitNoLooper(WebViewActivity.class);
    }

    @Test
    public void fileChooserPicksThroughPhotoActivity() {
        open(true);
        // Both permissions are granted up front, so the chooser continues without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        List<Uri[]> answers = new ArrayList<>();
        ProgressWebView webView = activity.findViewById(R.id.webview);
        // answers::add acts as the page's ValueCallback, so each answer the activity delivers is
        // appended to answers.
        web().getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("num", 0));
        // PhotoActivity is asked for one image and told to reply on RxBus code 17.
        assertEquals(17, next.getIntExtra("rxBusCode", 0));
        // This post stands in for PhotoActivity's reply on code 17; the chosen path reaches the
        // callback as a file Uri.
        RxBus.getDefault().post(17, new ArrayList<>(Arrays.asList(new Image("/sdcard/DCIM/a.jpg"))));
        TestBackend.waitFor(() -> answers.size() == 1);
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")), answers.get(0)[0]);

        web().getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        // Answering a second chooser by posting on code 296 gives the callback null, not a list of
        // Uris.
        RxBus.getDefault().post(296, "");
        TestBackend.waitFor(() -> answers.size() == 2);
        assertNull(answers.get(1));
    }

    @Test
    public void wxLoginCancelsUnlessSignedIn() throws Exception {
        open(true);
        js("wxLogin");
        TestBackend.waitFor(() -> true);
        // With no token in the WeChat platform data, login evaluates no JavaScript.
        assertNull(web().getLastEvaluatedJavascript());
        // ShareSDK returns the same Platform object for a name each time, so values written here
        // are the ones the activity reads.
        PlatformDb db = ShareSDK.getPlatform(Wechat.NAME).getDb();
        db.put("token", "wx-token");
        db.put("nickname", "小王");
        db.put("icon", "http://wx.example/head.png");
        db.put("unionid", "wx-union-9");
        js("wxLogin");
        TestBackend.waitFor(() -> web().getLastEvaluatedJavascript() != null);
        assertEquals("window.localStorage.setItem('wx_nickname', '小王');window.localStorage.setItem('wx_headimg', "
                + "'http://wx.example/head.png');window.localStorage.setItem('wx_openid', 'wx-union-9');", web().getLastEvaluatedJavascript());
        // The token is emptied at the end because the platform map is static, and a valid login
        // left in it could reach later tests that share it.
        db.put("token", "");
    }

    /** 微信支付，微信把结果送回 WXPayEntryActivity */
    private void wxPay() throws Exception {
        // After a pay request the next started activity is WXPayEntryActivity; building it with
        // that intent is what carries the payment result back to this activity.
        js("wxPay", "{\"appid\":\"wx1\",\"prepayid\":\"pre\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, back).setup();
    }

    @Test
    public void payNeedsAppThenAnswersCancelUnlessPaid() throws Exception {
        open(true);
        // Before WeChat or Alipay is installed, both payment calls only show the matching install
        // hint.
        js("wxPay", "{}");
        waitToast(app.getString(R.string.install_wx_hint));
        js("aliPay", "order-1");
        waitToast(app.getString(R.string.install_zfb_hint));
        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");

        // By default a WeChat payment is answered as cancelled; after IWXAPI.answerPaid the same
        // call makes the page load javascript:wxPaySuc().
        wxPay();
        waitToast(app.getString(R.string.pay_result_cancel));
        IWXAPI.answerPaid();
        wxPay();
        TestBackend.waitFor(() -> "javascript:wxPaySuc();".equals(web().getLastLoadedUrl()));

        // Toasts are cleared so the cancel toast left by WeChat cannot satisfy the next wait
        // before Alipay has answered.
        ShadowToast.reset();
        js("aliPay", "order-2");
        waitToast(app.getString(R.string.pay_result_cancel));
        // After PayTask.answerPaid, Alipay reports a paid order and the page loads
        // javascript:aliPaySuc().
        PayTask.answerPaid();
        js("aliPay", "order-3");
        TestBackend.waitFor(() -> "javascript:aliPaySuc();".equals(web().getLastLoadedUrl()));
    }

    @Test
    public void openWxExitVibrateAndBack() throws Exception {
        open(true);
        js("openWx");
        waitToast(app.getString(R.string.install_wx_hint));
        install("com.tencent.mm");
        js("openWx");
        // Once WeChat is installed, openWx starts its launcher activity directly.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        js("vibrate");
        // The vibrate call runs the vibrator for 5 ms.
        assertEquals(5, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Two volume-up presses leave the activity running, so only the back key leads to exit.
        for (int i = 0; i < 2; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertFalse(activity.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the page has history, back navigates it once instead of starting the exit flow.
        web().setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        // With no history, the first back press only shows the press-again hint; the second one
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        waitToast(app.getString(R.string.double_click_exit_hint));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        controller.destroy();
        // A fresh activity is built because the previous one is finishing; reassigning controller
        // makes tearDown destroy this new one.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        AuthSucActivity other = Robolectric.buildActivity(AuthSucActivity.class).setup().get();
        // exitApp finishes this activity and the other open activity as well.
        js("exitApp");
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }
}
