/*
 * Login bridge. setPlatform and setLoginListener must both be called before login, which looks up
 * the platform by name, registers this object as its action listener and asks for the user
 * profile. Whatever thread the SDK calls back on, each result is posted to a main-looper Handler
 * before it reaches the listener.
 */
package com.brarolia.ptx.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 通过 ShareSDK 授权并取用户资料，结果转到主线程交给 PlatformLoginListener
 */
public class ThirdPartyLogin implements PlatformActionListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String platformName;
    private PlatformLoginListener loginListener;

    public void setPlatform(String platformName) {
        this.platformName = platformName;
    }

    public void setLoginListener(PlatformLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // The lambda reads loginListener when it runs, so a listener replaced before the post
        // executes gets the result.
        handler.post(() -> loginListener.onComplete(platform.getName(), res));
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        handler.post(() -> loginListener.onError());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        handler.post(() -> loginListener.onCancel());
    }
}
