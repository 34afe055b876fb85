/*
 * Holds the Application instance and a cached current user. getUserInfo fills the cache from JSON
 * stored in SpUtils under KEY_USER_INFO, and setUserInfo writes the cache and the store together.
 */
package com.brarolia.ptx.app;

import android.app.Application;
import android.text.TextUtils;

import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.utils.SpUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 应用入口：保存全局实例与当前登录用户
 */
public class AMTApplication extends Application {
    private static AMTApplication instance;
    private static UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The cache starts empty on each process start, so the first getUserInfo reads storage.
        userInfo = null;
    }

    public static AMTApplication getInstance() {
        return instance;
    }

    /**
     * 当前用户：内存中没有时从SpUtils恢复
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            // The default is an empty string, so nothing stored and a logged-out user both leave
            // the result null.
            String json = (String) SpUtils.get("KEY_USER_INFO", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    userInfo = new ObjectMapper().readValue(json, UserInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    /**
     * 保存用户，null表示退出登录
     */
    public static void setUserInfo(UserInfo user) {
        userInfo = user;
        // A null user or failed serialization stores an empty string, which getUserInfo reads as
        // no user.
        String json = "";
        if (user != null) {
            try {
                json = new ObjectMapper().writeValueAsString(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SpUtils.put("KEY_USER_INFO", json);
    }

    /**
     * 登录状态
     */
    public static void setLoginStatus(boolean login) {
        // Stored under its own key; setUserInfo never changes it.
        SpUtils.put("KEY_IS_LOGIN", login);
    }
}
