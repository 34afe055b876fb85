package com.brarolia.ptx.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarolia.ptx.rxbus.RxBus;

/**
 * 权限申请：已全部允许时立即通过总线发出 (code, "1")，否则向系统申请，结果经 BaseActivity 发出
 */
public class PermissionUtils {

    public static void requestPermissions(Activity activity, int code, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, code);
                return;
            }
        }
        RxBus.getDefault().post(code, "1");
    }
}
