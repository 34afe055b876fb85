// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (MobTech's sign-in/share SDK, a sign-in service that cannot be had).
// 第三方登录替身：每个平台一个 Platform 实例。
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        return PLATFORMS.computeIfAbsent(name, Platform::new);
    }
}
