/*
 * Builds ContentValues for a new gallery JPEG and copies files. The values mark the entry pending,
 * so IS_PENDING has to be set back to 0 after the data is written before other apps can see the
 * image.
 */
package com.brarolia.ptx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片存入相册
 */
public class MediaStoreUtils {

    /**
     * 新建相册图片的字段（写入完成前为 IS_PENDING）
     */
    public static ContentValues createImageValues(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // Places the image under Pictures/ptx; RELATIVE_PATH and IS_PENDING exist only from
        // Android 10 (API 29).
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ptx");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return values;
    }

    /**
     * 复制文件，失败时返回 false
     */
    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Copies in 8 KB chunks; read returns -1 at end of file, and each write takes only the
            // len bytes just read.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing source, gives false, and a partly written dst may
            // remain.
            e.printStackTrace();
            return false;
        }
    }
}
