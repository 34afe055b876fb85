/*
 * Collects a phone number, an SMS code and a new password typed twice, then submits them to
 * recover, change or set the password depending on the type extra. initInputWatchers formats the
 * phone number and drives RxTextView streams, tied to the DESTROY event, that update the clear
 * button, the get-code button and the submit button. onClick starts GetCodePresenter or
 * ModifyPasswordPresenter, and onSuccess tells their replies apart by tag. A successful code
 * request starts a 60-second countdown. A successful password change either logs out and restarts
 * the task or, for type 3, updates the cached user.
 */
package com.brarolia.ptx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.ptx.R;
import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.presenter.ModifyPasswordPresenter;
import com.brarolia.ptx.presenter.GetCodePresenter;
import com.brarolia.ptx.base.activity.BaseActivity2;
import com.brarolia.ptx.http.ResponseTransformer;
import com.brarolia.ptx.utils.ActivityJumper;
import com.brarolia.ptx.utils.EditTextUtils;
import com.brarolia.ptx.utils.EncryptUtils;
import com.brarolia.ptx.utils.SpUtils;
import com.brarolia.ptx.utils.StatusBarUtils;
import com.brarolia.ptx.utils.ValidateUtils;
import com.brarolia.ptx.utils.ToastUtils;
import com.brarolia.ptx.utils.ClickUtils;
import com.brarolia.ptx.utils.ViewStyleUtils;
import com.brarolia.ptx.rxbus.RxBus;
import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.brarolia.ptx.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PasswordActivity extends BaseActivity2 {

    PublicTitle publicTitle;
    EditText phoneEt;
    EditText passwordEt;
    EditText confirmPasswordEt;
    EditText codeEt;
    TextView submitTv;
    ImageView clearIv;
    TextView getCodeTv;
    ImageView seePasswordIv;
    ImageView seeConfirmPasswordIv;

    //操作类型 1:找回密码  2：修改密码 3：设置密码
    private int type = 1;
    GetCodePresenter getCodePresenter;
    /**
     * These tags let onSuccess tell the code reply from the password reply. Each must equal the
     * tag its presenter was created with.
     */
    String getCodeTag = "getCode";

    ModifyPasswordPresenter modifyPresenter;
    String modifyPasswordTag = "modifPassword";
    /**
     * Holds the encrypted password from the last submit, so that type 3 can store it on the cached
     * UserInfo once the server confirms the change.
     */
    private String newPassword;

    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;
    /**
     * True while the countdown runs. The phone watcher checks it so that typing a valid number
     * cannot re-enable get-code partway through the countdown.
     */
    boolean countingDown=false;
    /**
     * Emits one tick per second, starting immediately. take(61) keeps ticks 0 to 60, which map to
     * labels 60 down to 0: tick 0 shows 60 and tick 60 shows 0, then onComplete restores the
     * button. bindUntilEvent(DESTROY) ends the timer when the activity is destroyed.
     */
    private void startCountdown() {
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) {
                        return 60 - aLong;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // onSubscribe runs before the first tick, so the flag and the disabled
                        // state are in place before the label starts changing.
                        countingDown=true;
                        getCodeTv.setEnabled(false);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        getCodeTv.setText(ActivityJumper.getString(R.string.login_re_getcode, aLong));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Error and completion both clear the flag and restore the enabled colour
                        // and the default label.
                        countingDown=false;
                        setGetCodeEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        countingDown=false;
                        setGetCodeEnabled(true);
                    }
                });
    }

    /**
     * Sets the enabled state, colour and text together. The text is always reset to the default
     * label, which is how the countdown number gets cleared.
     */
    private void setGetCodeEnabled(boolean enabled) {
        getCodeTv.setEnabled(enabled);
        if (enabled) {
            getCodeTv.setTextColor(ActivityJumper.getColor(R.color.color_007eff));
        } else {
            getCodeTv.setTextColor(ActivityJumper.getColor(R.color.color_91909e));
        }
        getCodeTv.setText(R.string.login_getcode);
    }


    public void initInputWatchers() {
        // Both password fields get the same limitInput rule: 12 as its length argument and the
        // characters of R.string.password_limit.
        char[] chars = getString(R.string.password_limit).toCharArray();
        EditTextUtils.limitInput(passwordEt, 12, chars, 1, true);
        EditTextUtils.limitInput(confirmPasswordEt, 12, chars, 1, true);
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. Typing one digit to reach
                // length 4 turns "1381" into "138 1"; reaching length 9 turns "138 12345" into
                // "138 1234 5".
                int len = s.toString().length();
                // After a deletion, a trailing space is dropped too. For example, deleting the
                // last digit of "138 1" leaves "138 " (length 4), which is cut back to "138".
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
                        CharSequence first = s.subSequence(0, 3);
                        CharSequence last = s.subSequence(3, len);
                        // The nested onTextChanged raised by setText reports the whole text as
                        // replaced, so count matches neither branch and the formatting does not
                        // loop.
                        phoneEt.setText(first + " " + last);
                    }
                    if (len == 9) {
                        CharSequence first = s.subSequence(0, 8);
                        CharSequence last = s.subSequence(8, len);
                        phoneEt.setText(first + " " + last);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText puts the cursor at the start, so after every change the cursor is moved
                // back to the end.
                phoneEt.setSelection(phoneEt.getText().toString().length());
            }
        });
        Observable<CharSequence> phoneObservable = RxTextView.textChanges(phoneEt);
        Observable<CharSequence> passwordObservable = RxTextView.textChanges(passwordEt);
        Observable<CharSequence> confirmPasswordObservable = RxTextView.textChanges(confirmPasswordEt);
        // textChanges emits the current text as soon as it is subscribed, so every subscriber
        // below starts from the initial state without any typing.
        InitialValueObservable<CharSequence> codeObservable = RxTextView.textChanges(codeEt);
        phoneObservable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) {
                        // The spaces added by the formatting are removed before validation. While
                        // a countdown is running, the button is left alone.
                        if (!countingDown) {
                            String phone = s.toString().replaceAll(" ", "");
                            if (ValidateUtils.isMobile(phone)) {
                                setGetCodeEnabled(true);
                            } else {
                                setGetCodeEnabled(false);
                            }
                        }

                    }
                });

        // This is a second subscription to the same stream, and each subscription registers its
        // own listener on phoneEt.
        phoneObservable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) {
                        if (s.length() > 0) {
                            phoneEt.getPaint().setFakeBoldText(true);
                            clearIv.setVisibility(View.VISIBLE);
                        } else {
                            phoneEt.getPaint().setFakeBoldText(false);
                            clearIv.setVisibility(View.GONE);
                        }
                    }
                });
        passwordObservable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) {
                        if (s.length() > 0) {
                            passwordEt.getPaint().setFakeBoldText(true);
                        } else {
                            passwordEt.getPaint().setFakeBoldText(false);
                        }
                    }
                });
        confirmPasswordObservable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence s) {
                        if (s.length() > 0) {
                            confirmPasswordEt.getPaint().setFakeBoldText(true);
                        } else {
                            confirmPasswordEt.getPaint().setFakeBoldText(false);
                        }
                    }
                });
        // combineLatest waits until all four fields have emitted, which happens at once because of
        // the initial values, then re-evaluates on every change. Submit is enabled only when the
        // phone, the code and both passwords pass ValidateUtils. Whether the two passwords match
        // is checked later, in onClick.
        Observable.combineLatest(phoneObservable, codeObservable, passwordObservable, confirmPasswordObservable, new Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>() {

            @Override
            public Boolean apply(CharSequence phone, CharSequence code, CharSequence password, CharSequence confirmPassword) {
                return ValidateUtils.isMobile(phone.toString().replaceAll(" ", "")) && ValidateUtils.isCode(code.toString())
                        && ValidateUtils.isPassword(password.toString()) && ValidateUtils.isPassword(confirmPassword.toString());
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new ResponseTransformer<Boolean>())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            submitTv.setEnabled(true);
                            ViewStyleUtils.setShapeBackground(submitTv,0,0,50,R.color.color_1d1d1d);
                        } else {
                            submitTv.setEnabled(false);
                            ViewStyleUtils.setShapeBackground(submitTv,0,0,50,R.color.color_501d1d1d);
                        }
                    }
                });
    }

    @Override
    public void onClick(final View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.login_tv) {
            // This local newPassword hides the field of the same name, which is set explicitly
            // through this.newPassword below.
            String newPassword = passwordEt.getText().toString();
            if (TextUtils.isEmpty(newPassword)) {
                ToastUtils.show(R.string.forgot_new_password);
                return;
            }
            //再次输入的密码
            String confirmPassword = this.confirmPasswordEt.getText().toString();
            if (TextUtils.isEmpty(confirmPassword)) {
                ToastUtils.show(R.string.forgot_re_new_password);
                return;
            }
            //两次密码不一样，输入有误
            if (!TextUtils.equals(newPassword, confirmPassword)) {
                ToastUtils.show(R.string.forgot_password_not_consistent);
                return;
            }
            // Each presenter is created on first use and then reused for later requests.
            if (modifyPresenter == null) {
                modifyPresenter = new ModifyPasswordPresenter(modifyPasswordTag, this);
            }
            Map<String, String> map = new HashMap<>();
            map.put("phone",phoneEt.getText().toString().replaceAll(" ", ""));
            map.put("code",codeEt.getText().toString().trim());
            // The first password, encrypted, is sent as both password and repeat_password; the two
            // entries were already checked to be equal above.
            map.put("password",EncryptUtils.encrypt(newPassword));
            map.put("repeat_password",EncryptUtils.encrypt(newPassword));
            this.newPassword = EncryptUtils.encrypt(newPassword);
            modifyPresenter.modifyPassword(map);
        } else if (id == R.id.activity_login_clear_iv) {
            phoneEt.setText("");
        } else if (id == R.id.activity_login_getcode_tv) {
            if (getCodePresenter == null) {
                getCodePresenter = new GetCodePresenter(getCodeTag, this);
            }
            // Sends the phone number with spaces removed. The countdown starts only when onSuccess
            // reports that this request succeeded.
            getCodePresenter.getCode(phoneEt.getText().toString().replaceAll(" ", ""),"2");
        }else if(id==R.id.activity_login_see_iv2){
            // Switches between masked and plain text. The flag flips after the switch so it
            // records the new state, then the cursor goes to the end of the trimmed text.
            if (confirmPasswordVisible) {
                //隐藏
                confirmPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                seeConfirmPasswordIv.setImageResource(R.mipmap.text_hide);
            } else {
                //显示
                confirmPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                seeConfirmPasswordIv.setImageResource(R.mipmap.text_show);
            }
            confirmPasswordVisible=!confirmPasswordVisible;
            confirmPasswordEt.setSelection(confirmPasswordEt.getText().toString().trim().length());
        }else if(id==R.id.activity_login_see_iv){
            // Same toggle as above, applied to the first password field and its own flag.
            if (passwordVisible) {
                //隐藏
                passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                seePasswordIv.setImageResource(R.mipmap.text_hide);
            } else {
                //显示
                passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                seePasswordIv.setImageResource(R.mipmap.text_show);
            }
            passwordVisible=!passwordVisible;
            passwordEt.setSelection(passwordEt.getText().toString().trim().length());
        }
    }

    @Override
    public void showLoading(String tag) {
        // The same dialog serves both requests, and hideLoading dismisses it.
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void onFailure(String tag, String code, String msg) {
        // A failure from either request only shows the server message, and is ignored once the
        // activity is finishing.
        if (isFinishing()) return;
        showToast(msg);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (isFinishing()) return;
        if (TextUtils.equals(getCodeTag, tag)) {
            showToast(R.string.login_getcode_suc);
            // The countdown begins only after the server accepts the code request, so a failed
            // request leaves get-code usable.
            startCountdown();
        } else if (TextUtils.equals(modifyPasswordTag, tag)) {
            // type is set from the intent in initData. A value outside 1 to 3 does nothing here
            // after a successful change.
            switch (type) {
                case 1://1:找回密码
                    // Clears the login flag, the cached user and the stored user id, then opens
                    // WebViewActivity in a fresh task. CLEAR_TASK removes every existing activity
                    // in the task, including this one.
                    showToast("找回密码成功,请重新登录");
                    SpUtils.put("KEY_IS_LOGIN", Boolean.FALSE);
                    AMTApplication.setUserInfo(null);
                    SpUtils.put("KEY_LOGIN_USERID", "0");
                    Intent intent1 = new Intent();
                    intent1.setClass(this, WebViewActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                    break;
                case 2://2.修改密码
                    showToast(R.string.forgot_password_suc);
                    // Compared with type 1, this also clears the token and the application login
                    // status and posts RxBus codes 23 and 30 before restarting the task.
                    SpUtils.put("KEY_IS_LOGIN", Boolean.FALSE);
                    AMTApplication.setUserInfo(null);
                    SpUtils.put("KEY_LOGIN_USERID", "0");
                    SpUtils.put("KEY_TOKEN", "");
                    AMTApplication.setLoginStatus(false);
                    RxBus.getDefault().post(23, "");
                    RxBus.getDefault().post(30, "");
                    Intent intent2 = new Intent();
                    intent2.setClass(this, WebViewActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent2);
                    break;
                case 3://设置密码
                    // Stores the encrypted value saved at submit time on the cached user, posts
                    // code 9 and finishes. The login state is kept.
                    AMTApplication.getUserInfo().setPassword(newPassword);
                    RxBus.getDefault().post(9, "");
                    showToast("密码设置成功");
                    finish();
                    break;
            }
        }
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void initData() {
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setDarkFont(this, false);
        // Defaults to 1 when the extra is missing. Any value other than 1 to 3 keeps the title and
        // button text from the layout.
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {//找回密码
            publicTitle.setTitleTv("找回密码");
            submitTv.setText("找回密码");
        } else if (type == 2) {
            publicTitle.setTitleTv("修改密码");
            submitTv.setText("确认修改");
        }else if(type==3){
            publicTitle.setTitleTv("设置密码");
            submitTv.setText("设置密码");
        }
        // The watchers need the views bound in initView, so this must run after it.
        initInputWatchers();
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(publicTitle.getLeftIv(),this);
        ClickUtils.setOnClick(clearIv,this);
        ClickUtils.setOnClick(getCodeTv,this);
        ClickUtils.setOnClick(submitTv,this);
        ClickUtils.setOnClick(seePasswordIv,this);
        ClickUtils.setOnClick(seeConfirmPasswordIv,this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        publicTitle = findViewById(R.id.public_title_fl);
        codeEt = findViewById(R.id.activity_login_getcode_et);
        phoneEt = findViewById(R.id.activity_login_mobile_et);
        passwordEt = findViewById(R.id.activity_login_password_et);
        confirmPasswordEt = findViewById(R.id.activity_login_password_et2);
        getCodeTv = findViewById(R.id.activity_login_getcode_tv);
        submitTv = findViewById(R.id.login_tv);
        clearIv = findViewById(R.id.activity_login_clear_iv);
        seeConfirmPasswordIv=findViewById(R.id.activity_login_see_iv2);
        seePasswordIv=findViewById(R.id.activity_login_see_iv);

        //默认不可点击
        submitTv.setEnabled(false);
        ViewStyleUtils.setShapeBackground(submitTv,0,0,50,R.color.color_501d1d1d);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected int getTitleBarId() {
        return 0;
    }
}
