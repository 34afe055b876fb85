/*
 * Shared helpers for Robolectric tests. They start the test backend on the port of the base_url
 * string resource, and sign a user in by copying that backend user into the application's UserInfo
 * and the KEY_TOKEN preference. They also poll for asynchronous results while draining the main
 * looper. Tests call start or signIn before building activities.
 */
package com.brarolia.ptx;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.brarolia.ptx.app.AMTApplication;
import com.brarolia.ptx.backend.BackendServer;
import com.brarolia.ptx.bean.UserInfo;
import com.brarolia.ptx.utils.SpUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * 测试共用：在 base_url 的端口启动后端替身、以某个用户登录、等待异步结果
 */
public final class TestBackend {
    private TestBackend() {
    }

    /**
     * 启动（或复位）后端替身
     */
    public static BackendServer start() {
        String baseUrl = AMTApplication.getInstance().getString(R.string.base_url);
        // Only the port of base_url is used; Uri.getPort gives -1 when the address names no port.
        return BackendServer.start(Uri.parse(baseUrl).getPort());
    }

    /**
     * 启动后端并以用户 userId 登录（保存用户与 token）
     */
    public static BackendServer signIn(String userId) {
        BackendServer server = start();
        // Unknown properties are ignored, so extra keys in the backend's user map do not fail the
        // conversion.
        UserInfo user = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .convertValue(server.user(userId), UserInfo.class);
        AMTApplication.setUserInfo(user);
        SpUtils.put("KEY_TOKEN", server.user(userId).get("token"));
        return server;
    }

    /**
     * 等到没有线程停在 owner 里调起的 Looper.loop() 中（存图、分享的工作线程都已结束）
     */
    public static void waitNoLooper(Class<?> owner) {
        // A thread counts as busy only if its stack holds both a Looper.loop frame and a frame
        // from a class whose name starts with owner's name, which also matches owner's nested and
        // anonymous classes.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack).anyMatch(e -> e.toString()
                .startsWith("android.os.Looper.loop")) && Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(owner.getName()))));
    }

    /**
     * 一边运行主线程消息一边等待条件成立，最多 10 秒
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The main looper is drained before every check, so callbacks posted to it run while
            // this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still succeeds. The 20 ms sleep gives worker threads real time to
            // progress.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
