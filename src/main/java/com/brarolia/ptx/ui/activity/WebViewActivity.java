/*
 * Hosts the app's H5 front end in a ProgressWebView and gives its scripts native features through
 * named JavaScript bridges: login, payment, image download and share, update checks, vibration and
 * app exit. loadData configures the WebView and loads the home page. It calls initData directly
 * only when KEY_FIRST_INTER is already false; otherwise the page's AgreementBridge triggers it.
 * initData registers this activity on RxBus and fires the version, support and index-image
 * requests. Their results come back through onSuccess and onFailure, matched by tag. Permission
 * results, payment results and photo picks arrive as RxBus events whose codes match the ones
 * passed out. Fields such as filePathCallback, pendingImageUrl and imageAction carry state from a
 * bridge call to the later event that completes it.
 */
package com.brarolia.ptx.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;
import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.SupportBean;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.bean.VersionInfo;
import com.brarolia.ptx.base.activity.BaseActivity;
import com.brarolia.ptx.core.base.BaseView;
import com.brarolia.ptx.core.dialog.ConfirmDialog;
import com.brarolia.ptx.core.dialog.UpdateDialog;
import com.brarolia.ptx.listener.OnDialogClickListener;
import com.brarolia.ptx.login.PlatformLoginListener;
import com.brarolia.ptx.login.ThirdPartyLogin;
import com.brarolia.ptx.pay.AliPayUtils;
import com.brarolia.ptx.pay.WxPayHelper;
import com.brarolia.ptx.presenter.IndexImgPresenter;
import com.brarolia.ptx.presenter.SupportPresenter;
import com.brarolia.ptx.presenter.VersionPresenter;
import com.brarolia.ptx.rxbus.BaseBus;
import com.brarolia.ptx.rxbus.EventThread;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.rxbus.RxSubscribe;
import com.brarolia.ptx.ui.widget.ProgressWebView;
import com.brarolia.ptx.update.AppUpdater;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.AppActivityManager;
import com.brarolia.ptx.utils.AppInstallUtils;
import com.brarolia.ptx.utils.AppVersionUtils;
import com.brarolia.ptx.utils.DeviceUtils;
import com.brarolia.ptx.utils.ImageSaver;
import com.brarolia.ptx.utils.MediaStoreUtils;
import com.brarolia.ptx.utils.PermissionUtils;
import com.brarolia.ptx.utils.SpUtils;
import com.brarolia.ptx.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebViewActivity extends BaseActivity implements OnDialogClickListener, BaseView {
    private ProgressWebView webView;
    private String homeUrl;
    /**
     * Target of a camera capture, prepared by openCameraChooser; photoSelect falls back to it when
     * the picked image has an empty path.
     */
    private Uri photoUri;
    /**
     * Pending answer for the page's file input; each path that ends a chooser session calls
     * onReceiveValue once (null on cancel) and then clears it, so a late event cannot answer
     * twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Wall-clock time of the last back press that showed the exit hint; starting at 0 makes the
     * first press always show the hint.
     */
    private long lastBackPressTime = 0;
    private ThirdPartyLogin platformLogin;
    /**
     * Profile values from the last third-party login, written into the page's localStorage by
     * platformLoginListener.
     */
    private String wxNickname;
    private String wxHeadImgUrl;
    private String wxUnionId;

    /**
     * Recreated for every request, both in initData and in CheckUpdateBridge, with the same
     * versionEventTag.
     */
    VersionPresenter versionPresenter;
    /**
     * Last version response; stays null until a version request succeeds, and is read later by the
     * update dialog click and by writeExternalStorage to start the download.
     */
    VersionInfo versionInfo;
    private UpdateDialog updateDialog;
    SupportPresenter supportPresenter;
    IndexImgPresenter indexImgPresenter;
    /**
     * URL kept across the storage-permission request (code 58), so write_neicun_permission can
     * resume saveImage with it.
     */
    String pendingImageUrl;
    /**
     * 0 means download and 1 means share; saveImage uses it to pick the toast text and to decide
     * whether to hand the image to ImageSaver.
     */
    int imageAction = 0;

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(Bundle bundle) {
        webView = findViewById(R.id.webview);
    }


    @Override
    public void onClick(View v, Object object) {

    }

    @Override
    public void showLoading(String tag) {

    }

    /**
     * 请求失败
     */

    @Override
    public void onFailure(String tag, String code, String msg) {
        // Version failures stay silent unless the page asked for the check through
        // CheckUpdateBridge, in which case the "already latest" toast is shown; failures for any
        // other tag show the server message.
        if (isFinishing()) {
        } else {
            if (TextUtils.equals(versionEventTag, tag)) {
                if (updateCheckRequested) {
                    ToastUtils.show("已经是最新版本");
                }
            } else {
                showToast(msg);
            }
        }
    }

    /**
     * 请求成功
     *
     * @param object
     */

    @Override
    public void onSuccess(String tag, Object object) {
        // Version branch: each outcome that shows no dialog only toasts when updateCheckRequested
        // is set, so the automatic check from initData stays silent.
        if (TextUtils.equals(versionEventTag, tag)) {
            //更新提示
            versionInfo = (VersionInfo) object;
            // Dots are stripped only for the stored value, e.g. "1.2.3" becomes "123";
            // getNewversion must not be null here because replaceAll is called on it.
            String newVersion = versionInfo.getNewversion().replaceAll("\\.", "");
            if (!TextUtils.isEmpty(newVersion)) {
                SpUtils.put("KEY_SERVICE_VERSION", newVersion);
                // A negative result means the installed version name is older than the server's
                // unstripped version string.
                int compare = AppVersionUtils.compareVersion(AppVersionUtils.getVersionName(this), versionInfo.getNewversion());
                if (compare < 0) {
                    if (null != versionInfo) {
                        // An update type of "0" shows no dialog, even when the server version is
                        // newer.
                        if (TextUtils.equals("0", versionInfo.getUpdtype())) {
                            if (updateCheckRequested) {
                                ToastUtils.show("已经是最新版本");
                            }
                        } else {
                            // Only an update URL ending in ".apk" leads to the dialog; any other
                            // URL is treated like no update.
                            if (versionInfo.getUpdurl().endsWith(".apk")) {
                                updateDialog = new UpdateDialog(this, versionInfo.getUpdtype(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
                                updateDialog.setOnDialogClickListener(new OnDialogClickListener() {
                                    @Override
                                    public void onClick(View v, Object object) {
                                        if (v.getId() == R.id.tv_ok) {
                                            // From API 29 the download starts at once; below that,
                                            // WRITE_EXTERNAL_STORAGE is requested with code 141,
                                            // and the result reaches writeExternalStorage.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                downloadUpdate(versionInfo);
                                            } else {
                                                PermissionUtils.requestPermissions(WebViewActivity.this, 141, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        }
                                    }
                                });
                                updateDialog.prepare();
                                updateDialog.show();
                            } else {
                                if (updateCheckRequested) {
                                    ToastUtils.show("已经是最新版本");
                                }
                            }
                        }
                    } else {
                        if (updateCheckRequested) {
                            ToastUtils.show("已经是最新版本");
                        }
                    }
                } else {
                    if (updateCheckRequested) {
                        ToastUtils.show("已经是最新版本");
                    }
                }
            } else {
                if (updateCheckRequested) {
                    ToastUtils.show("已经是最新版本");
                }
            }
        } else if (TextUtils.equals(supportEventTag, tag)) {
            List<SupportBean> supportList = (List<SupportBean>) object;
            // The list is used only when it has at least four entries; each entry is matched by
            // its service name, and each match stores its fields under its own preference keys.
            if (supportList != null && supportList.size() >= 4) {
                for (int i = 0; i < supportList.size(); i++) {
                    // This name is matched by substring while the others need an exact match;
                    // appending "" turns a null field into the text "null" before it is stored.
                    if (supportList.get(i).getService_name().contains("天无理由")) {
                        SpUtils.put("KEY_SEVEN_CONTENT", supportList.get(i).getService_content() + "");
                        SpUtils.put("KEY_SEVEN_IMG", supportList.get(i).getService_img_url() + "");
                    } else {
                        if (TextUtils.equals("支持换码", supportList.get(i).getService_name())) {
                            SpUtils.put("KEY_HUANMA_CONTENT", supportList.get(i).getService_content() + "");
                            SpUtils.put("KEY_HUANMA_IMG", supportList.get(i).getService_img_url() + "");
                        } else if (TextUtils.equals("支持换款", supportList.get(i).getService_name())) {
                            SpUtils.put("KEY_HUANKUAN_CONTENT", supportList.get(i).getService_content() + "");
                            SpUtils.put("KEY_HUANKUAN_IMG", supportList.get(i).getService_img_url() + "");
                        } else if (TextUtils.equals("实名认证", supportList.get(i).getService_name())) {
                            SpUtils.put("KEY_AUTH_IMG", supportList.get(i).getService_img_url() + "");
                        }
                    }
                }
            }
        }
    }

    /**
     * -------------------------activity通用方法-------------------------------
     */
    /**
     * 说明：用于在WEB页面加载结束时向H5注入手机型号等参数
     */
    private class WebViewHandler extends WebViewClient {

        /**
         * Any certificate error cancels the request, so such a page never loads.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, so phone_model and ptx_version are rewritten into
            // localStorage on each navigation.
            super.onPageFinished(view, url);
            injectPhoneModel();
            injectAppVersion();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with other schemes, such as mailto:, go to whichever app handles ACTION_VIEW.
            // Returning true keeps the WebView from loading them, and a missing handler is
            // ignored.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                return true;
            }
            return false;
        }
    }

    private class WebChromeHandler extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
            filePathCallback = callback;
            openCameraChooser();
            return true;
        }
    }

    /**
     * -------------------------点击事件及其他事件-------------------------------
     */

    @RxSubscribe(code = 296, observeOnThread = EventThread.MAIN)
    private void cancelFilePathCallback(String event) {
        // Answers the page with null so its file input sees a cancel; also reachable as RxBus code
        // 296.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
    @RxSubscribe(code = 141, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String event) {
        // "1" means granted; after a denial, the dialog carries code 301, which setPhoto
        // subscribes to, and that method opens the app settings.
        if ("1".equals(event)) {
            downloadUpdate(versionInfo);
        } else {
            showPermissionDialog(301, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }
    @RxSubscribe(code = 58, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String event) {
        // Resumes the image save that DownloadImgBridge or ShareImgBridge deferred while the
        // permission was asked.
        if ("1".equals(event)) {
            saveImage(pendingImageUrl);
        } else {
            showPermissionDialog(301, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }
    @RxSubscribe(code = 250, observeOnThread = EventThread.MAIN)
    public void camera_permission(String event) {
        // A denial cancels the pending file callback first, so the page is not left waiting while
        // the settings dialog is shown.
        if ("1".equals(event)) {
            openPhotoSelect();
        } else {
            cancelFilePathCallback("");
            showPermissionDialog(301, "相机跟相册权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true);
        }
    }

    /**
     * Each bridge below is registered in init under its own name, so the page calls it as
     * window.<name>.<method>(); the WebView invokes these methods on its own thread, not the UI
     * thread.
     */
    final class WxLoginBridge {
        @JavascriptInterface
        public void wxLogin() {
            //微信登陆
            startPlatformLogin(Wechat.NAME);
        }
    }

    final class AgreementBridge {
        @JavascriptInterface
        public void acceptPrivateAgreement() {
            //初始化SDK
            initData();
        }
    }

    final class LoginUserInfoBridge {
        @JavascriptInterface
        public void loginUserInfo(String userInfo) {
            // Parses the page's JSON into UserInfo and mirrors the login fields into preferences;
            // if parsing fails, only the stack trace is printed and nothing is stored or closed.
            ObjectMapper mapper = new ObjectMapper();
            try {
                UserInfo userInfoBean = mapper.readValue(userInfo, UserInfo.class);
                AMTApplication.setUserInfo(userInfoBean);
                SpUtils.put("KEY_TOKEN", userInfoBean.getToken());
                SpUtils.put("KEY_MAIN_USER_ID", userInfoBean.getUserId());
                SpUtils.put("KEY_IS_VIP", userInfoBean.getIs_vip());
                SpUtils.put("KEY_IS_DK", userInfoBean.getDk_is_vip());
                SpUtils.put("KEY_IS_LOGIN", true);
                SpUtils.put("KEY_LOGIN_USERID", userInfoBean.getUserId());
                // After login, the login and account screens are closed, and then every activity
                // except this one.
                AppActivityManager.getInstance().finishActivity(WebViewUserActivity.class);
                AppActivityManager.getInstance().finishActivity(ChangeAccountActivity2.class);
                AppActivityManager.getInstance().finishOtherActivities(WebViewActivity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final class WxPayBridge {
        @JavascriptInterface
        public void wxPay(String result) {
            //微信支付
            if (!AppInstallUtils.isWeChatInstalled(WebViewActivity.this)) {
                ToastUtils.show(R.string.install_wx_hint);
                return;
            }
            WxPayHelper payHelper = new WxPayHelper(WebViewActivity.this);
            payHelper.subWXPayInfo(result);
        }
    }

    final class AliPayBridge {
        @JavascriptInterface
        public void aliPay(String result) {
            //支付宝支付
            if (!AppInstallUtils.isAlipayInstalled(WebViewActivity.this)) {
                ToastUtils.show(R.string.install_zfb_hint);
                return;
            }
            // Code 155 matches walletRecharge's subscription, which receives the payment result
            // string.
            AliPayUtils.pay(WebViewActivity.this, result, 155);
        }
    }

    final class OpenWxBridge {

        @JavascriptInterface
        public void openWx() {
            // Starts that app's launcher activity by explicit component, in a new task.
            if (AppInstallUtils.isWeChatInstalled(WebViewActivity.this)) {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);
            } else {
                ToastUtils.show(R.string.install_wx_hint);
            }
        }
    }

    final class DownloadImgBridge {

        @JavascriptInterface
        public void downloadImg(String url) {
            //下载图片到本地
            imageAction = 0;
            pendingImageUrl = url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage(url);
            } else {
                PermissionUtils.requestPermissions(WebViewActivity.this, 58, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    final class VibrateBridge {

        @JavascriptInterface
        public void vibrate() {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 5 milliseconds.
            vibrator.vibrate(5);
        }
    }

    final class ShareImgBridge {

        @JavascriptInterface
        public void shareImgWx(String url) {
            //分享图片到本地
            pendingImageUrl = url;
            // Same flow as downloadImg, but action 1 makes saveImage share the image after saving
            // it.
            imageAction = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage(url);
            } else {
                PermissionUtils.requestPermissions(WebViewActivity.this, 58, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    final class ShopManagerBridge {

        @JavascriptInterface
        public void openShopManager() {
            //平台管理后台
            Intent intent = new Intent(WebViewActivity.this, ShopManagerActivity.class);
            // getUserInfo must be non-null here; initData sets it to null, and only loginUserInfo
            // fills it again.
            intent.putExtra("userId", AMTApplication.getUserInfo().getUserId());
            startActivity(intent);
        }
    }

    final class ExitAppBridge {

        @JavascriptInterface
        public void exitApp() {
            //退出用户
            AppActivityManager.getInstance().exitApp();
        }
    }

    /**
     * 版本更新
     */
    boolean updateCheckRequested = false;
    /**
     * Tag shared by both version requests, used by onSuccess and onFailure to recognize version
     * results.
     */
    String versionEventTag = "versionUpdate";

    final class CheckUpdateBridge {

        @JavascriptInterface
        public void checkUpdate() {
            // Marks the check as user-requested, so "no update" outcomes show a toast instead of
            // staying silent.
            updateCheckRequested = true;
            versionPresenter = new VersionPresenter(versionEventTag, WebViewActivity.this);
            versionPresenter.request();
        }
    }

    /**
     * 支付回调
     */
    @RxSubscribe(code = 154, observeOnThread = EventThread.MAIN)
    public void wxPay(int code) {
        // 0 is success and calls back into the page; -2 shows the cancel toast; any other code
        // shows the failure toast.
        if (code == 0) {
            wxPaySuc();
        } else if (code == -2) {
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            ToastUtils.show(R.string.pay_result_fail);
        }
    }

    /**
     * 充值结果
     *
     * @param code
     */
    @RxSubscribe(code = 155, observeOnThread = EventThread.MAIN)
    public void walletRecharge(String code) {
        // "9000" calls back into the page as success, "8000" shows the pending toast, "6001" the
        // cancel toast, and anything else the failure toast.
        if (TextUtils.equals(code, "9000")) {
            aliPaySuc();
        } else if (TextUtils.equals(code, "8000")) {
            ToastUtils.show(R.string.pay_result_loading);
        } else if (TextUtils.equals(code, "6001")) {
            ToastUtils.show(R.string.pay_result_cancel);
        } else {
            ToastUtils.show(R.string.pay_result_fail);
        }
    }

    /**
     * 选择图片
     *
     * @param task
     */
    @RxSubscribe(code = 17, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> task) {
        // Only the first image is used, since openPhotoSelect asks for one; the list must not be
        // empty because get(0) is read before the callback check. An empty path falls back to
        // photoUri.
        Uri result = TextUtils.isEmpty(task.get(0).path) ? null : Uri.fromFile(new File(task.get(0).path));
        if (filePathCallback == null) return;
        if (result != null) {
            filePathCallback.onReceiveValue(new Uri[]{result});
        } else {
            filePathCallback.onReceiveValue(new Uri[]{photoUri});
        }
        filePathCallback = null;
    }

    @RxSubscribe(code = 301, observeOnThread = EventThread.MAIN)
    public void setPhoto(String data) {
        ActivityJumper.openAppSettings(this);
    }

    /**
     * Opens the all-files-access settings screen; reached by confirming the code 302 dialog shown
     * in openCameraChooser.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @RxSubscribe(code = 302, observeOnThread = EventThread.MAIN)
    public void setStorage(String data) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        startActivity(intent);
    }

    /**
     * 打开相机或者相册
     */
    private void openCameraChooser() {
        // The file is named after the current thread's CPU time in milliseconds, under the
        // external storage root.
        File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(photoFile);
        //创建拍照存储的图片文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the file URI is replaced by a content URI from the app's FileProvider
            // with the ".h5.fileprovider" authority.
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".h5.fileprovider", photoFile);
        }

        // Below API 23 there are no runtime permissions, so the picker opens directly; every other
        // branch asks with code 250, which camera_permission handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 30+ with the brand string checked here, all-files access is required
                // first; without it, the file callback is cancelled and the code 302 dialog leads
                // to setStorage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && TextUtils.equals(DeviceUtils.getDeviceBrand(), "huawei")) {
                    if (Environment.isExternalStorageManager()) {
                        PermissionUtils.requestPermissions(WebViewActivity.this, 250, PermissionUtils.READ_IMAGES, Manifest.permission.CAMERA);
                    } else {
                        cancelFilePathCallback("");
                        showConfirmDialog(302, "本应用需要获取访问所有文件权限，请给予此权限，否则无法使用本应用", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
                    }
                } else {
                    PermissionUtils.requestPermissions(WebViewActivity.this, 250, PermissionUtils.READ_IMAGES, Manifest.permission.CAMERA);
                }
            } else {
                PermissionUtils.requestPermissions(WebViewActivity.this, 250, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            }
        } else {
            openPhotoSelect();
        }
    }

    /**
     * 打开相册选择
     */

    public void openPhotoSelect() {
        //从相册选择图片
        Intent intent = new Intent(this, PhotoActivity.class);
        // Asks for one image and tells PhotoActivity to post the result on RxBus code 17, which
        // photoSelect handles.
        intent.putExtra("num", 1);
        intent.putExtra("rxBusCode", 17);
        startActivity(intent);
    }

    /**
     * 转义后放入单引号JS字符串
     */
    private static String escapeJs(Object value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again; e.g. a'b\ becomes a\'b\\. A null value becomes "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 调用微信登陆
     */
    PlatformLoginListener platformLoginListener = new PlatformLoginListener() {
        @Override
        public boolean onComplete(String platformName, HashMap<String, Object> info) {
            Platform thisPlatform = ShareSDK.getPlatform(platformName);
            if (thisPlatform != null) {
                // Appending "" turns a missing nickname or icon into "null"; the union id is kept
                // as returned, and escapeJs turns a null into "null" too.
                wxNickname = thisPlatform.getDb().get("nickname") + "";
                wxHeadImgUrl = thisPlatform.getDb().get("icon") + "";
                wxUnionId = thisPlatform.getDb().get("unionid");
                // The union id is stored under the wx_openid key; the javascript: URL form is only
                // for devices below API 19.
                String jsUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('wx_nickname', '" + escapeJs(wxNickname) + "');localStorage.setItem('wx_headimg', '" + escapeJs(wxHeadImgUrl) + "');localStorage.setItem('wx_openid', '" + escapeJs(wxUnionId) + "');})()";
                String jsCode = "window.localStorage.setItem('wx_nickname', '" + escapeJs(wxNickname) + "');window.localStorage.setItem('wx_headimg', '" + escapeJs(wxHeadImgUrl) + "');window.localStorage.setItem('wx_openid', '" + escapeJs(wxUnionId) + "');";
                // API 19+ runs the script in place with evaluateJavascript; older devices load it
                // as a javascript: URL and then reload the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsCode, null);
                } else {
                    webView.loadUrl(jsUrl);
                    webView.reload();
                }
            }
            // Each callback returns false; onError and onCancel do nothing else, so the page gets
            // no signal in those cases.
            return false;
        }

        @Override
        public boolean onError() {
            return false;
        }

        @Override
        public boolean onCancel() {
            return false;
        }
    };

    /**
     * 加载栏目游览
     */
    public void loadHomePage() {
        // 正常加载自己服务端的页面
        if (webView == null) return;
        // Does nothing when initView has not yet found the WebView.
        webView.loadUrl(homeUrl);
    }

    /**
     * 注入手机型号
     */
    private void injectPhoneModel() {
        // The brand is inserted between single quotes as is, without escapeJs.
        String phoneType = DeviceUtils.getDeviceBrand();
        //phone_type
        String jsUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('phone_model', '" + phoneType + "')})()";
        String jsCode = "window.localStorage.setItem('phone_model', '" + phoneType + "')";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCode, null);
        } else {
            webView.loadUrl(jsUrl);
            webView.reload();
        }
    }

    private void injectAppVersion() {
        // Formats the about_version string with KEY_VERSION, which initData stores; before that,
        // the value read is "".
        String appVersion = ActivityJumper.getString(R.string.about_version, SpUtils.get("KEY_VERSION", ""));
        //app_version
        String jsUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('ptx_version', '" + appVersion + "')})()";
        String jsCode = "window.localStorage.setItem('ptx_version', '" + appVersion + "')";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCode, null);
        } else {
            webView.loadUrl(jsUrl);
            webView.reload();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // JavaScript and DOM storage must be on for the localStorage injections and the
            // bridges to work.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setSupportZoom(true);
            // Replaces the whole user agent with this fixed string, so the page sees only
            // "android_ptx".
            webSettings.setUserAgentString("android_ptx");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Web contents debugging is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The name given here is the global object the page calls, e.g.
        // window.checkUpdate.checkUpdate().
        webView.addJavascriptInterface(new CheckUpdateBridge(), "checkUpdate");
        webView.addJavascriptInterface(new ExitAppBridge(), "exitApp");
        webView.addJavascriptInterface(new DownloadImgBridge(), "downloadImg");
        webView.addJavascriptInterface(new OpenWxBridge(), "openWx");
        webView.addJavascriptInterface(new ShareImgBridge(), "shareImgWx");
        webView.addJavascriptInterface(new WxLoginBridge(), "wxLogin");
        webView.addJavascriptInterface(new WxPayBridge(), "wxPay");
        webView.addJavascriptInterface(new AliPayBridge(), "aliPay");

        webView.addJavascriptInterface(new ShopManagerBridge(), "openShopManager");
        webView.addJavascriptInterface(new LoginUserInfoBridge(), "loginUserInfo");
        webView.addJavascriptInterface(new AgreementBridge(), "acceptPrivateAgreement");

        webView.addJavascriptInterface(new VibrateBridge(), "vibrate");

        //init web view
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setWebViewClient(new WebViewHandler());
        // Consuming every long click suppresses the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void initData() {
        //订阅者配置扫描注解的线程
        BaseBus.config(AndroidSchedulers.mainThread(), null);
        // 订阅者注册
        RxBus.getDefault().register(this);
        // Each run resets the stored login to logged out and clears the in-memory user; the page
        // must call loginUserInfo again to log in.
        SpUtils.put("KEY_LOGIN_USERID", "0");
        // After this, loadData calls initData directly on later launches instead of waiting for
        // AgreementBridge.
        SpUtils.put("KEY_FIRST_INTER", false);
        AMTApplication.setUserInfo(null);
        SpUtils.put("KEY_IS_LOGIN", false);
        SpUtils.put("KEY_VERSION", AppVersionUtils.getDisplayVersion(this));
        // Reports the granted privacy consent to MobSDK before any of its features are used
        // through ShareSDK.
        MobSDK.submitPolicyGrantResult(true, null);
        versionPresenter = new VersionPresenter(versionEventTag, this);
        versionPresenter.request();

        supportPresenter = new SupportPresenter(supportEventTag, this);
        supportPresenter.request();

        indexImgPresenter = new IndexImgPresenter(indexImgEventTag, this);
        indexImgPresenter.request();
    }

    String supportEventTag = "SupportListPresenter";
    String indexImgEventTag = "IndexImgPresenter";

    @Override
    public void loadData() {
        homeUrl = "https://webapp.example/h5/index";
        // init must run before the first load so the bridges and clients are attached when the
        // home page starts.
        init();
        loadHomePage();
        if (!(boolean) SpUtils.get("KEY_FIRST_INTER", true)) {
            initData();
        }
    }

    /**
     * 支付宝支付回调
     */
    @JavascriptInterface
    private void aliPaySuc() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Defines a global function that calls the page's window.webAliPaySuc and then
                // invokes it; runOnUiThread is used because loadUrl must run on the UI thread.
                webView.loadUrl("javascript:function aliPaySuc() {"
                        + "window.webAliPaySuc();"
                        + "};");
                webView.loadUrl("javascript:aliPaySuc();");
            }
        });
    }

    @JavascriptInterface
    private void wxPaySuc() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function wxPaySuc() {"
                        + "window.webWxPaySuc();"
                        + "};");
                webView.loadUrl("javascript:wxPaySuc();");
            }
        });
    }

    /**
     * 微信第三方登陆
     */
    private void startPlatformLogin(String platformName) {
        // A new ThirdPartyLogin is made per call; its result goes to platformLoginListener.
        platformLogin = new ThirdPartyLogin();
        platformLogin.setPlatform(platformName);
        platformLogin.setLoginListener(platformLoginListener);
        platformLogin.login(this);
    }

    @RxSubscribe(code = 297, observeOnThread = EventThread.MAIN)
    public void changeAccount(String userId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userId is inserted unquoted, so "42" becomes window.changeAccount(42).
                String code = "javascript:function changeAccountApp() {"
                        + "window.changeAccount(" + userId + ");"
                        + "};";
                webView.loadUrl(code);
                webView.loadUrl("javascript:changeAccountApp();");
            }
        });
    }

    /**
     * 弹窗确认
     */
    public void showPermissionDialog(int code, String msg, String cancel, String ok, Object data, boolean showCancel) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, code, msg, cancel, ok, showCancel);
        // The data value is attached to the dialog, and the code decides which RxBus subscriber
        // handles confirmation, e.g. 301 for setPhoto.
        confirmDialog.setData(data);
        confirmDialog.show();
    }

    /**
     * 下载文件更新
     */
    private void downloadUpdate(VersionInfo versionInfo) {
        // versionInfo must be non-null, which holds only after a successful version response.
        AppUpdater.downloadApk(this, versionInfo.getUpdurl());
    }

    /**
     * 保存图片到本地
     */
    private void saveImage(String url) {
        Observable.create((ObservableOnSubscribe<File>) emitter -> {
            try {
                // downloadOnly with Integer.MIN_VALUE asks Glide for the original size; get()
                // blocks, which is why this runs on the io scheduler. On failure, a toast is shown
                // and the stream completes without emitting, so the save step never runs.
                emitter.onNext(Glide.with(WebViewActivity.this).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get());
            } catch (Exception ee) {
                if (imageAction == 0) {
                    //下载
                    ToastUtils.show("下载失败,请稍后再试");
                } else {
                    ToastUtils.show("分享失败,请稍后再试");
                }
                ee.printStackTrace();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(file -> {
            // Save step on a new thread: below API 29 the cached file is copied into the "ptx"
            // folder under a millisecond-timestamp name.
            File appDir = Environment.getExternalStorageDirectory();
            File saveDir = new File(appDir, "ptx");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // System.currentTimeMillis() 是为了让文件名字不一样，这样可以多次存储
            String fileName = System.currentTimeMillis() + ".png";
            File currentFile = new File(saveDir, fileName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri external;
                // From API 29 a MediaStore row is inserted instead, in external storage when
                // mounted and internal storage otherwise.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                }
                ContentValues values = MediaStoreUtils.createImageValues(this);
                Uri insertUri = getContentResolver().insert(external, values);
                OutputStream os;
                try {
                    os = getContentResolver().openOutputStream(insertUri);
                } catch (FileNotFoundException e) {
                    // A missing output stream is rethrown unchecked; RxJava then routes it to the
                    // error consumer, which shows the failure toast.
                    throw new RuntimeException(e);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                try {
                    // Compresses at quality 50 into the MediaStore stream; the stream is closed
                    // even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                } finally {
                    os.close();
                }
                values.clear();
                // Clearing the pending flag in a second update publishes the row once the bytes
                // are written.
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                getContentResolver().update(insertUri, values, null, null);
            } else {
               //兼容android 10以下
                MediaStoreUtils.copyFile(file, currentFile);
            }
            // 写入后通知系统相册刷新
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .fromFile(currentFile)));
            if (imageAction != 0) {//分享操作
                // Decodes the cached file again for sharing, independent of the saved copy.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                new ImageSaver(new ImageSaver.ImageSaverCallback() {
                    @Override
                    public void onResult(int type, Object obj) {

                    }
                }, WebViewActivity.this).shareImage(bitmap);
            }
            if (imageAction == 0) {
                //下载
                ToastUtils.show("保存成功");
            }
        }, throwable -> {
            // Any error thrown in the save step lands here and shows the toast for the current
            // action.
            ToastUtils.show(imageAction == 0 ? "下载失败,请稍后再试" : "分享失败,请稍后再试");
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no RxBus event touches the WebView while it is torn down.
        RxBus.getDefault().unregister(this);
        if (webView != null) {
            // The WebView is detached from its parent before destroy, then loading stops and
            // JavaScript is disabled.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys keep the default handling; back first walks the WebView history.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Two presses within 2000 ms exit. With last 0, a press at 10000 differs by 10000, so it
        // shows the hint and records 10000; a press at 11500 differs by 1500, so every activity is
        // finished.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show(R.string.double_click_exit_hint);
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        AppActivityManager.getInstance().finishAllActivities();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void initListener() {

    }
}
