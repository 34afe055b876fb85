/*
 * Verifies a phone number by SMS code, either to bind a phone (type 0) or to change the bound one
 * (type 1). Type 0 sends phone, code and the cached unionid to WxBindPhonePresenter in one submit.
 * Type 1 runs two steps on one form: step 0 only stores the current phone and code and clears the
 * form, and step 1 sends both pairs to ReplaceBindPhonePresenter. Input watchers format the phone
 * as "3 4 4" and enable the get-code button only for a valid number while no countdown runs; the
 * countdown starts only after the code request succeeds. A successful bind or change writes the
 * new mobile into the cached user, finishes, and posts bus code 25.
 */
package com.brarolia.ptx.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.presenter.GetCodePresenter;
import com.brarolia.ptx.presenter.ReplaceBindPhonePresenter;
import com.brarolia.ptx.presenter.WxBindPhonePresenter;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.http.ResponseTransformer;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.KeyboardUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ValidateUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.rxbus.RxBus;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.brarolia.ptx.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BindPhoneActivity extends BaseActivity2 {
    PublicTitle titleBar;
    EditText phoneEt;
    EditText codeEt;
    TextView getCodeTv;
    TextView loginTv;

    GetCodePresenter getCodePresenter;
    String getCodeTag = "getCode";

    WxBindPhonePresenter wxBindPresenter;
    String wxBindPhoneTag = "wxBindPhone";
    private UserInfo userInfo;
    /**
     * From the "type" extra, defaulting to 0.
     */
    int type = 0;//0绑定手机号,1更换手机号获取验证码
    /**
     * Used only when type is 1: 0 while verifying the current phone, 1 while entering the new one.
     */
    int step = 0;
    //更换手机号参数：phone、code 为当前手机号及验证码，new_phone、new_code 为新手机号及验证码
    String replaceTag = "ReplaceBindPhonePresenter";
    ReplaceBindPhonePresenter replacePresenter;
    ImageView clearIv;

    /**
     * interval starts at 0 and take(61) gives 0..60, mapped through 60 - along to 60, 59, ... 0,
     * so the label counts down about 60 seconds and then completes. Disposal on DESTROY stops
     * ticks from reaching destroyed views.
     */
    private void startCountdown() {
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long along) {
                        return 60 - along;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        counting = true;
                        getCodeTv.setEnabled(false);
                        getCodeTv.setText(ActivityJumper.getString(R.string.login_re_getcode, aLong));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        counting = false;
                        // 计时器发生错误时也需要重置按钮状态
                        setGetCodeEnabled(true);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        counting = false;
                        // 倒计时正常结束时按当前手机号重置按钮状态
                        setGetCodeEnabled(ValidateUtils.isMobile(phoneEt.getText().toString().replaceAll(" ", "")));
                    }
                });
    }

    /**
     * Also restores the default label, overwriting any countdown text.
     */
    private void setGetCodeEnabled(boolean enabled) {
        getCodeTv.setEnabled(enabled);
        if (enabled) {
            getCodeTv.setTextColor(ActivityJumper.getColor(R.color.color_0a63f6));
        } else {
            getCodeTv.setTextColor(ActivityJumper.getColor(R.color.color_959595));
        }
        getCodeTv.setText(R.string.login_getcode);
    }

    /**
     * For type 1 these hold the current phone's number and code from step 0 until step 1 sends
     * them; for type 0 phone is also what onSuccess stores as the mobile.
     */
    String phone;
    String code;
    /**
     * Non-null only while a countdown may still be running; cancelCountdown nulls it.
     */
    Disposable countdownDisposable;

    /**
     * Does nothing if no countdown is live; it does not reset counting or the button, so callers
     * do that themselves.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }

    }

    /**
     * The new number and its code, read at step 1; onSuccess stores newPhone as the mobile for
     * type 1.
     */
    String newPhone;
    String newCode;
    /**
     * True while countdown ticks arrive; the phone watchers skip their button update while it is
     * true, so typing cannot re-enable the button mid-countdown.
     */
    boolean counting = false;

    /**
     * 手机号与验证码输入监听
     */
    public void initInputWatchers() {

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.toString().length();
                if (count == 0) {
                    if (len == 4) {
                        phoneEt.setText(s.subSequence(0, 3));
                    }
                    if (len == 9) {
                        phoneEt.setText(s.subSequence(0, 8));
                    }
                }
                if (count == 1) {
                    if (len == 4) {
                        String first = s.subSequence(0, 3).toString();
                        String last = s.subSequence(3, len).toString();
                        phoneEt.setText(first + " " + last);

                    }
                    if (len == 9) {
                        String first = s.subSequence(0, 8).toString();
                        String last = s.subSequence(8, len).toString();
                        phoneEt.setText(first + " " + last);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change moves the cursor to the end, including edits made in the middle of
                // the text.
                phoneEt.setSelection(phoneEt.getText().toString().length());
            }
        });

        // RxTextView.textChanges emits the current text on subscribe, so the subscribers below set
        // the initial button and bold states at once.
        Observable<CharSequence> oPhone = RxTextView.textChanges(phoneEt);
        Observable<CharSequence> oCode = RxTextView.textChanges(codeEt);

        oPhone.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence phone) {
                        // Text is bold and the clear icon visible only while the phone field is
                        // non-empty.
                        if (phone.length() > 0) {
                            phoneEt.getPaint().setFakeBoldText(true);
                            clearIv.setVisibility(View.VISIBLE);
                        } else {
                            phoneEt.getPaint().setFakeBoldText(false);
                            clearIv.setVisibility(View.GONE);
                        }
                        if (!counting) {
                            if (ValidateUtils.isMobile(phone.toString().replaceAll(" ", ""))) {
                                setGetCodeEnabled(true);
                            } else {
                                setGetCodeEnabled(false);
                            }
                        }
                    }
                });
        oCode.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence code) {
                        if (code.length() > 0) {
                            codeEt.getPaint().setFakeBoldText(true);
                        } else {
                            codeEt.getPaint().setFakeBoldText(false);
                        }
                    }
                });

        oPhone.compose(this.<CharSequence>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence phone) {
                        if (!counting) {
                            if (ValidateUtils.isMobile(phone.toString().replaceAll(" ", ""))) {
                                setGetCodeEnabled(true);
                            } else {
                                setGetCodeEnabled(false);
                            }
                        }
                    }
                });

        // Runs once both fields have emitted and again on each change; submit is enabled only for
        // a valid mobile with spaces removed plus a code exactly 6 characters long.
        Observable.combineLatest(oPhone, oCode, new BiFunction<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence phone, CharSequence code) {
                boolean phoneCheck = ValidateUtils.isMobile(phone.toString().replaceAll(" ", ""));
                boolean codeCheck = code.toString().length() == 6;
                return phoneCheck && codeCheck;
            }
        })
                .compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new ResponseTransformer<Boolean>())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean enable) {
                        if (enable) {
                            loginTv.setEnabled(true);
                            ViewStyleUtils.setShapeBackground(loginTv, 0.0F, 0, 50, R.color.color_1d1d1d);
                        } else {
                            loginTv.setEnabled(false);
                            ViewStyleUtils.setShapeBackground(loginTv, 0.0F, 0, 50, R.color.color_501d1d1d);
                        }
                    }
                });
    }


    /**
     * The keyboard is hidden first on every click, whichever view was tapped.
     */
    @Override
    public void onClick(View v, Object data) {
        KeyboardUtils.hideKeyboard(phoneEt);
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.activity_login_clear_iv) {//清除电话
            phoneEt.setText("");
        } else if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.activity_login_getcode_tv) {
            // The presenter is created on first use and reused; type 1 passes "5" in both steps,
            // so the new number's code is requested the same way as the current one's.
            if (getCodePresenter == null) {
                getCodePresenter = new GetCodePresenter(getCodeTag, BindPhoneActivity.this);
            }
            if (type == 0) {
                getCodePresenter.getCode(phoneEt.getText().toString().replaceAll(" ", ""), "4");
            } else {
                getCodePresenter.getCode(phoneEt.getText().toString().replaceAll(" ", ""), "5");
            }
        } else if (id == R.id.login_tv) {
            //绑定手机号或者重新修改手机号
            if (type == 0) {
                phone = phoneEt.getText().toString().replaceAll(" ", "");
                code = codeEt.getText().toString();
                // unionid is read fresh from the application's cached user; a new presenter is
                // built on every submit.
                wxBindPresenter = new WxBindPhonePresenter(wxBindPhoneTag, this);
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("code", code);
                map.put("unionid", AMTApplication.getUserInfo().getUnionid());
                wxBindPresenter.bindPhone(map);
            } else {
                // Nothing goes to the server at step 0; the current phone and code are only stored
                // for step 1.
                if (step == 0) {
                    phone = phoneEt.getText().toString().replaceAll(" ", "");
                    code = codeEt.getText().toString();
                    step = 1;
                    titleBar.setTitleTv("更换手机号");
                    loginTv.setText("确认更换");
                    // Clearing the phone runs the watchers while counting may still be true, so
                    // they can skip their update; the countdown is cancelled and the button reset
                    // explicitly afterwards.
                    phoneEt.setText("");
                    codeEt.setText("");
                    cancelCountdown();
                    getCodeTv.setEnabled(true);
                    counting = false;
                    getCodeTv.setTextColor(ActivityJumper.getColor(R.color.color_0a63f6));
                    getCodeTv.setText(R.string.login_getcode);
                } else {
                    newPhone = phoneEt.getText().toString().replaceAll(" ", "");
                    newCode = codeEt.getText().toString();
                    // Both pairs are sent together: phone and code for the current number,
                    // new_phone and new_code for the new one.
                    replacePresenter = new ReplaceBindPhonePresenter(replaceTag, this);
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("code", code);
                    map.put("new_phone", newPhone);
                    map.put("new_code", newCode);
                    replacePresenter.replacePhone(map);
                }
            }

        } else if (id == R.id.public_title_left) {
            finish();
        }
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    /**
     * The server message is toasted unless the activity is already finishing.
     */
    @Override
    public void onFailure(String tag, String code, String msg) {
        if (!isFinishing()) {
            showToast(msg);
        }
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    /**
     * Results are ignored while finishing. The countdown starts only after the server confirms the
     * code was sent, so a failed request leaves the button usable.
     */
    @Override
    public void onSuccess(String tag, Object data) {
        if (!isFinishing()) {
            if (TextUtils.equals(getCodeTag, tag)) {
                showToast(R.string.login_getcode_suc);
                startCountdown();
            } else if (TextUtils.equals(wxBindPhoneTag, tag) || TextUtils.equals(replaceTag, tag)) {
                // Bind and replace share this branch; type picks which number becomes the cached
                // mobile, phone for binding and newPhone for changing.
                if (type == 0) {
                    UserInfo userInfo = AMTApplication.getUserInfo();
                    userInfo.setMobile(phone);
                    AMTApplication.setUserInfo(userInfo);
                    ToastUtils.show("手机号绑定成功");
                } else {
                    ToastUtils.show("手机号更换成功");
                    UserInfo userInfo = AMTApplication.getUserInfo();
                    userInfo.setMobile(newPhone);
                    AMTApplication.setUserInfo(userInfo);
                }
                finish();
                // Posted after finish() so other screens can refresh the user's phone.
                RxBus.getDefault().post(25, "");
            }
        }
    }


    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initData() {
        // Uses the views looked up in initView, so those fields must be assigned first.
        initInputWatchers();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(getCodeTv, this);
        ClickUtils.setOnClick(loginTv, this);
        ClickUtils.setOnClick(clearIv, this);
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Type is read first because the title and button labels below depend on it.
        type = getIntent().getIntExtra("type", 0);
        userInfo = AMTApplication.getUserInfo();
        titleBar = findViewById(R.id.public_title_fl);
        phoneEt = findViewById(R.id.activity_login_mobile_et);
        codeEt = findViewById(R.id.activity_login_getcode_et);
        getCodeTv = findViewById(R.id.activity_login_getcode_tv);
        loginTv = findViewById(R.id.login_tv);
        clearIv = findViewById(R.id.activity_login_clear_iv);
        if (type == 0) {
            titleBar.setTitleTv("绑定手机");
            loginTv.setText("确定");
        } else {
            titleBar.setTitleTv("当前手机验证");
            loginTv.setText("下一步");
        }
    }
}
