/*
 * Requests permissions and reports through RxBus: if every permission is already granted it posts
 * (code, "1") at once. Otherwise it asks the system for the whole array, and the answer arrives
 * through BaseActivity.onRequestPermissionsResult under the same code.
 */
package com.brarolia.ptx.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarolia.ptx.rxbus.RxBus;

/**
 * 权限申请：已全部允许时立即通过总线发出 (code, "1")，否则向系统申请，结果经 BaseActivity 发出
 */
public class PermissionUtils {
    /**
     * 读图片的权限：Android 13 起为 READ_MEDIA_IMAGES，之前为 READ_EXTERNAL_STORAGE
     */
    public static final String READ_IMAGES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    public static void requestPermissions(Activity activity, int code, String... permissions) {
        for (String permission : permissions) {
            // A single missing permission is enough to request the full array; an empty array
            // posts "1" straight away.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, code);
                return;
            }
        }
        RxBus.getDefault().post(code, "1");
    }
}
