// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a sign-in service that cannot be had).
// 没有微信可登录：授权信息(PlatformDb)里没有 token 时回答取消；只有测试自己往 PlatformDb 里放了已登录用户才回答成功。
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** 授权并取用户资料 */
    public void showUser(String account) {
        // Answers at once on the caller's thread; ShareSDK reports later, through the listener.
        if (db.isValid()) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(db.values()));
        } else {
            listener.onCancel(this, ACTION_USER_INFOR);
        }
    }
}
