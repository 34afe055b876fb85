/*
 * Starts the test backend, then lets Robolectric resolve the app's launcher activity through the
 * package manager, build it with setup() and inspect its WebView shadow. The test prints the
 * backend address, the home activity, the last loaded URL and the sorted JavaScript interface
 * names. It then checks the loaded page address and that exactly 12 interfaces were registered.
 */
package com.brarolia.ptx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.brarolia.ptx.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TreeSet;

/**
 * 程序的启动：后端替身 + Robolectric 里的 Application 与启动页，打印首页加载的地址和注册的 JS 接口。
 * 运行：mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] backend " + server.baseUrl() + ", application " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name, so the test follows whatever activity the manifest
        // declares as launcher.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Robolectric's ShadowWebView keeps the objects added with addJavascriptInterface in a
        // private field, read here by reflection as a map from name to object.
        Map<String, Object> bridges = ReflectionHelpers.getField(web, "javascriptInterfaces");
        System.out.println("[start] " + home.getSimpleName() + " loaded " + web.getLastLoadedUrl());
        System.out.println("[start] JavaScript interfaces " + new TreeSet<>(bridges.keySet()));
        assertEquals("https://webapp.example/h5/index", web.getLastLoadedUrl());
        assertEquals(12, bridges.size());
    }
}
