/*
 * Writes a Bitmap as a JPEG in the activity's external cache directory, wraps it in a FileProvider
 * URI and opens the system share chooser. The optional callback gets the exception message if
 * writing fails, or the shared URI once the chooser has been started.
 */
package com.brarolia.ptx.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 把图片存到缓存目录，再交给系统分享
 */
public class ImageSaver {
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SHARED = 1;

    /**
     * type 为 RESULT_SHARED 时 obj 是分享出去的 Uri，RESULT_FAIL 时是错误信息
     */
    public interface ImageSaverCallback {
        void onResult(int type, Object obj);
    }

    private final ImageSaverCallback callback;
    private final Activity activity;

    public ImageSaver(ImageSaverCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    public void shareImage(Bitmap bitmap) {
        // The millisecond timestamp keeps earlier share files from being overwritten; nothing here
        // deletes them.
        File file = new File(activity.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(RESULT_FAIL, e.getMessage());
            }
            return;
        }
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the cache path.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".h5.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享图片"));
        if (callback != null) {
            // RESULT_SHARED means the chooser was launched, not that the user finished sharing.
            callback.onResult(RESULT_SHARED, uri);
        }
    }
}
