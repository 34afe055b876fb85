// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in user's authorization data (token, nickname, icon, unionid ...).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** 有 token 才算已授权 */
    public boolean isValid() {
        String token = values.get("token");
        return token != null && !token.isEmpty();
    }

    Map<String, String> values() {
        return values;
    }
}
