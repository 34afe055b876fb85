/*
 * Singleton front for the GlideApp API. View loads go through requests tied to the ImageView.
 * loadBitmap and downloadFile go through the application instance, so no screen's lifecycle stops
 * them. loadBitmap reports through ImageLoadListener, while downloadFile blocks and returns the
 * cached file.
 */
package com.brarolia.ptx.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brarolia.ptx.app.AMTApplication;

import org.devio.takephoto.GlideApp;
import org.devio.takephoto.GlideOptions;

import java.io.File;

/**
 * 图片加载，统一经 GlideApp
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * 位图加载结果：成功为 Bitmap，失败为 null
     */
    public interface ImageLoadListener {
        void onResult(Object bitmap);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * @param source 网址或本地 File
     */
    public void loadImage(ImageView imageView, Object source, int placeholder) {
        // The placeholder doubles as the error image, so a failed load leaves the placeholder
        // shown.
        GlideApp.with(imageView).load(source).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadCircleImage(ImageView imageView, String url, int placeholder) {
        GlideApp.with(imageView).load(url).apply(GlideOptions.circleCropTransform())
                .placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadBitmap(String url, final ImageLoadListener listener) {
        // Bound to the application, so leaving a screen does not cancel this request and the
        // listener may still be called afterwards.
        GlideApp.with(AMTApplication.getInstance()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onResult(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onResult(null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * 下载到本地缓存，须在子线程调用，失败返回 null
     */
    public File downloadFile(String url) {
        try {
            // submit().get() blocks until the file is in Glide's disk cache; any failure,
            // interruption included, is printed and gives null.
            return GlideApp.with(AMTApplication.getInstance()).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
