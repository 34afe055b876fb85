// 替身：TakePhoto 4.1.0 (org.devio.takephoto) 的 compress.CompressImageImpl，只含应用调用的成员
package org.devio.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.devio.takephoto.model.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 在子线程压缩：长边缩到 maxPixel 以内，再逐步降低 JPEG 质量直到不超过 maxSize，写入缓存目录
 * （不保留原图时覆盖原图），结果回到主线程
 */
public class CompressImageImpl implements CompressImage {
    private final Context context;
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        this.context = context;
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    public static CompressImage of(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    @Override
    public void compress() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty list goes straight to onCompressSuccess here, unlike the library's
                    // CompressImageImpl, which reports onCompressFailed for a null or empty list.
                    for (TImage image : images) {
                        // Only the path is stored; the library also marks each TImage as
                        // compressed, a flag this stub's TImage does not have.
                        image.setCompressPath(compress(image.getOriginalPath()));
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompressSuccess(images);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompressFailed(images, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String compress(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("图片读取失败");
        }
        // 先按 2 的幂采样读入，再精确缩放
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= config.getMaxPixel()) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        float scale = (float) config.getMaxPixel() / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > config.getMaxSize() && quality > 5) {
            quality -= 5;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File dir = new File(context.getCacheDir(), "takephoto_cache");
        dir.mkdirs();
        File file = config.isEnableReserveRaw() ? File.createTempFile("compress", ".jpg", dir) : new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file.getPath();
    }
}
