/*
 * Hands an APK download to the system DownloadManager and returns as soon as it is queued; the
 * system runs the download and its notifications.
 */
package com.brarolia.ptx.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.brarolia.ptx.R;

/**
 * 用系统下载管理器下载新版本安装包
 */
public class AppUpdater {

    public static void downloadApk(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The target is ptx.apk in the app-specific external Downloads folder, and the package
        // MIME type marks the result as an installable APK.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "ptx.apk");
        request.setMimeType("application/vnd.android.package-archive");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
