/*
 * Base for activities: onCreate registers the activity with AppActivityManager, applies an
 * optional status bar colour, sets the layout, then calls initView, loadData and initListener in
 * that order. Every lifecycle callback feeds a BehaviorSubject, so Rx streams can be tied to the
 * activity through bindToLifecycle or bindUntilEvent. Shared helpers cover permission results,
 * loading dialogs, toasts, an immersive status bar and confirm dialogs. Permission results and
 * confirm clicks leave through RxBus keyed by a request code rather than through callbacks.
 */
package com.brarolia.ptx.base.activity;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.brarolia.ptx.core.dialog.ConfirmDialog;
import com.brarolia.ptx.listener.OnDialogClickListener;
import com.brarolia.ptx.rxbus.RxBus;
import com.brarolia.ptx.utils.AppActivityManager;
import com.brarolia.ptx.utils.ToastUtils;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Activity 基类：加载布局后依次调用 initView、loadData、initListener
 */
public abstract class BaseActivity extends FragmentActivity implements LifecycleProvider<ActivityEvent>, OnDialogClickListener {
    /**
     * Replays the latest lifecycle event to each new subscriber, so a stream bound after onResume
     * still knows the activity is resumed and can end at the matching teardown event.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Set only by showLoadingDialog and cleared by dismissLoadingDialog, both on the UI thread; a
     * non-null dialog that is showing blocks a second one from opening.
     */
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    /**
     * 标题栏布局，0 表示页面自带标题
     */
    protected int getTitleBarId() {
        return 0;
    }

    /**
     * 状态栏颜色，0 表示不设置
     */
    protected int getStatusBarColor() {
        return 0;
    }

    public abstract void initView(Bundle savedInstanceState);

    public void loadData() {
    }

    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        AppActivityManager.getInstance().addActivity(this);
        // A value of 0 keeps the theme's status bar colour; any other value is resolved as a
        // colour resource id, not used as a raw ARGB value.
        if (getStatusBarColor() != 0) {
            getWindow().setStatusBarColor(getResources().getColor(getStatusBarColor()));
        }
        // The layout must be set before initView so lookups inside subclasses find their views;
        // loadData runs before initListener, so loading starts before click handlers are attached.
        setContentView(getLayoutId());
        initView(savedInstanceState);
        loadData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Teardown events are emitted before the super call, so bound streams end while the
        // activity is still in a usable state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Closes a loading dialog that is still open, then removes the activity from the manager's
        // list before the framework destroys it.
        dismissLoadingDialog();
        AppActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    @NonNull
    @CheckResult
    public Observable<ActivityEvent> lifecycle() {
        // hide() exposes the events read-only, so callers cannot push lifecycle events of their
        // own.
        return lifecycleSubject.hide();
    }

    @Override
    @NonNull
    @CheckResult
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // The end event is chosen from the current state; for example, a stream bound after RESUME
        // completes on PAUSE, and one bound after CREATE completes on DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    /**
     * 权限结果通过总线发出：全部允许为"1"，否则为"0"
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied, and each result is ANDed in, so a single denial
        // gives "0"; for example, [GRANTED, DENIED] posts "0" under requestCode.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        RxBus.getDefault().post(requestCode, granted ? "1" : "0");
    }

    /**
     * 加载框，可在任意线程调用
     */
    public void showLoadingDialog(final int msgRes, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips when the activity is finishing, so no dialog is attached to a closing
                // window, and when one is already showing, so repeated calls do not stack dialogs.
                if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
                    return;
                }
                loadingDialog = new Dialog(BaseActivity.this);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView text = new TextView(BaseActivity.this);
                text.setText(msgRes);
                text.setPadding(60, 40, 60, 40);
                text.setTextColor(Color.WHITE);
                // White text on semi-transparent black; the padding values are raw pixels, not dp.
                text.setBackgroundColor(0xcc000000);
                loadingDialog.setContentView(text);
                loadingDialog.setCancelable(cancelable);
                loadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared even when the dialog was not showing, so the next showLoadingDialog
                // always builds a fresh dialog.
                loadingDialog = null;
            }
        });
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }

    public void showToast(int msgRes) {
        ToastUtils.show(msgRes);
    }

    /**
     * 沉浸状态栏：statusBarView 的高度设为状态栏高度
     */
    public void setStatusBar(boolean translucent, boolean darkFont, View statusBarView) {
        Window window = getWindow();
        if (translucent) {
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the transparent bar, and LIGHT_STATUS_BAR
            // switches the bar icons to dark for light backgrounds.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | (darkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
        }
        if (statusBarView != null) {
            // Reads the platform status bar height dimension by name; when it is not found the id
            // is 0 and the spacer view gets height 0.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarView.getLayoutParams().height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
    }

    /**
     * 确认框：确定按钮通过总线发出 (code, data)
     *
     * @param titleVisibility 标题的可见性
     */
    public void showConfirmDialog(int code, String msg, String cancel, String ok, Object data, boolean showCancel, int titleVisibility) {
        // The dialog itself, not this activity, posts (code, data) on RxBus when ok is tapped, so
        // the result reaches whoever subscribed to that code.
        ConfirmDialog dialog = new ConfirmDialog(this, code, msg, cancel, ok, showCancel);
        dialog.setData(data);
        dialog.setTitleVisibility(titleVisibility);
        dialog.show();
    }
}
