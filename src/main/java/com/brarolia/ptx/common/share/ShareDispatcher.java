/*
 * Launches another app's share screen carrying the images most recently added to the gallery. The
 * order is: set the count with the static expect, pick a destination with one of the select
 * methods, then call open. open builds an ACTION_SEND_MULTIPLE intent for that component and fills
 * EXTRA_STREAM from savedImages. The count is static, so it is shared by every instance, while the
 * chosen target belongs to one dispatcher.
 */
package com.brarolia.ptx.common.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 打开目标应用的分享页，带上刚存入相册的图片（可在子线程调用）
 */
public class ShareDispatcher {
    /**
     * 本次要分享的图片数，分享框选定目标时记下
     */
    private static int expected;
    private final Activity activity;
    /**
     * Set by the select methods; each call replaces the previous choice.
     */
    private ComponentName target;

    public ShareDispatcher(Activity activity) {
        this.activity = activity;
    }

    public static void expect(int count) {
        expected = count;
    }

    public void selectWechat() {
        target = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public void selectMoments() {
        target = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    public void selectQQ() {
        target = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public void selectQZone() {
        target = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    public void open() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setComponent(target).setType("image/*")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, savedImages());
        activity.startActivity(intent);
    }

    /**
     * 刚存入相册的图片：最新的 expected 张，后存的在前（页面倒着保存，这样与动态的图片顺序一致）
     */
    private ArrayList<Uri> savedImages() {
        ArrayList<Uri> uris = new ArrayList<>();
        // Only the _ID column is fetched, and ordering by it descending puts the highest ids
        // first, which is what "newest" means here.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, MediaStore.MediaColumns._ID + " DESC");
        // Stops at expected rows or at the end of the cursor. For example, with expected 3 and ten
        // images, the three highest ids come back, highest first; with expected 0 the list is
        // empty.
        while (cursor.moveToNext() && uris.size() < expected) {
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
        return uris;
    }
}
