/*
 * Typed wrapper over Glide's RequestOptions in which every instance method calls the superclass
 * and casts the result back, so chained calls keep the GlideOptions type. The static ...Of methods
 * and option each start a chain from a new instance with one value set. Six parameterless
 * factories, from fitCenterTransform to noAnimation, instead share one instance each, built on
 * first call and held in a static field. autoClone on those instances makes any later change act
 * on a copy, so the shared value is never altered.
 */
package org.devio.takephoto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * This field and the five below each cache the shared instance of the matching parameterless
     * factory; each stays null until that factory first runs.
     */
    private static GlideOptions fitCenterTransform0;
    private static GlideOptions centerInsideTransform1;

    private static GlideOptions centerCropTransform2;
    private static GlideOptions circleCropTransform3;
    private static GlideOptions noTransformation4;
    private static GlideOptions noAnimation5;

    /**
     * Fraction of the target size to load, from 0 to 1; for example 0.5 on a 400x300 target
     * decodes at about 200x150.
     */
    @CheckResult
    @NonNull
    public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0D, to = 1.0D) float value) {
        return (new GlideOptions()).sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy value) {
        return (new GlideOptions()).diskCacheStrategy(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions priorityOf(@NonNull Priority value) {
        return (new GlideOptions()).priority(value);
    }

    /**
     * Setting a placeholder drawable clears any placeholder resource id set before, and the int
     * overload does the reverse, so whichever call comes last wins.
     */
    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@Nullable Drawable value) {
        return (new GlideOptions()).placeholder(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions placeholderOf(@DrawableRes int value) {
        return (new GlideOptions()).placeholder(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions errorOf(@Nullable Drawable value) {
        return (new GlideOptions()).error(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions errorOf(@DrawableRes int value) {
        return (new GlideOptions()).error(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions skipMemoryCacheOf(boolean value) {
        return (new GlideOptions()).skipMemoryCache(value);
    }

    /**
     * One value sets both width and height, so overrideOf(100) requests a 100x100 pixel result.
     */
    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(int value) {
        return (new GlideOptions()).override(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions overrideOf(int width, int height) {
        return (new GlideOptions()).override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions signatureOf(@NonNull Key value) {
        return (new GlideOptions()).signature(value);
    }

    /**
     * Uses transform, which makes the transformation required: a load whose decoded type has no
     * matching transformation fails rather than skipping it.
     */
    @NonNull
    @CheckResult
    public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> value) {
        return (new GlideOptions()).transform(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions decodeTypeOf(@NonNull Class<?> value) {
        return (new GlideOptions()).decode(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions formatOf(@NonNull DecodeFormat value) {
        return (new GlideOptions()).format(value);
    }

    /**
     * Time of the video frame to decode, in microseconds and not negative; for example 2000000
     * picks the frame at two seconds.
     */
    @CheckResult
    @NonNull
    public static GlideOptions frameOf(@IntRange(from = 0L) long value) {
        return (new GlideOptions()).frame(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy downsampleStrategy) {
        return (new GlideOptions()).downsample(downsampleStrategy);
    }

    /**
     * Timeout in milliseconds for network fetches; must not be negative.
     */
    @CheckResult
    @NonNull
    public static GlideOptions timeoutOf(@IntRange(from = 0L) int value) {
        return (new GlideOptions()).timeout(value);
    }

    /**
     * Compression quality from 0 to 100, used when a bitmap is encoded in a lossy format.
     */
    @NonNull
    @CheckResult
    public static GlideOptions encodeQualityOf(@IntRange(from = 0L, to = 100L) int value) {
        return (new GlideOptions()).encodeQuality(value);
    }

    @NonNull
    @CheckResult
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat value) {
        return (new GlideOptions()).encodeFormat(value);
    }

    /**
     * The first call builds and stores the instance, and later calls return that same object.
     * Because it is auto-cloned, a caller who adds options to it gets a copy, and the shared
     * instance stays fitCenter-only.
     */
    @NonNull
    @CheckResult
    public static GlideOptions fitCenterTransform() {
        return fitCenterTransform0 == null ? (fitCenterTransform0 = (new GlideOptions()).fitCenter().autoClone()) : fitCenterTransform0;
    }

    @NonNull
    @CheckResult
    public static GlideOptions centerInsideTransform() {
        return centerInsideTransform1 == null ? (centerInsideTransform1 = (new GlideOptions()).centerInside().autoClone()) : centerInsideTransform1;
    }

    @NonNull
    @CheckResult
    public static GlideOptions centerCropTransform() {
        return centerCropTransform2 == null ? (centerCropTransform2 = (new GlideOptions()).centerCrop().autoClone()) : centerCropTransform2;
    }

    @NonNull
    @CheckResult
    public static GlideOptions circleCropTransform() {
        return circleCropTransform3 == null ? (circleCropTransform3 = (new GlideOptions()).circleCrop().autoClone()) : circleCropTransform3;
    }

    /**
     * dontTransform removes every transformation, so the shared instance leaves decoded images
     * untransformed.
     */
    @NonNull
    @CheckResult
    public static GlideOptions noTransformation() {
        return noTransformation4 == null ? (noTransformation4 = (new GlideOptions()).dontTransform().autoClone()) : noTransformation4;
    }

    /**
     * dontAnimate turns off the transition animation, so resources are shown at once.
     */
    @CheckResult
    @NonNull
    public static GlideOptions noAnimation() {
        return noAnimation5 == null ? (noAnimation5 = (new GlideOptions()).dontAnimate().autoClone()) : noAnimation5;
    }

    /**
     * Generic setter keyed by an Option; setting the same key again replaces the earlier value.
     */
    @NonNull
    @CheckResult
    public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T value) {
        return (new GlideOptions()).set(option, value);
    }

    /**
     * Copies onto this instance only the options that other has explicitly set; values other never
     * set leave this instance's own untouched.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
        return (GlideOptions) super.apply(other);
    }

    /**
     * Locks the options and turns on auto-clone, so any later change happens on a clone, then
     * returns this same object.
     */
    @NonNull
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * Like every override below, this only narrows the return type. The superclass returns this
     * object or, with auto-clone on, a clone of it, and clone keeps the GlideOptions runtime
     * class, so the cast holds.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    /**
     * When true, a load that misses every cache fails instead of fetching from the source.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions fallback(@DrawableRes int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    /**
     * true bypasses the memory cache only; use of the disk cache is set separately through
     * diskCacheStrategy.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    /**
     * Target size in pixels; Target.SIZE_ORIGINAL may be given for either value to keep the source
     * size in that dimension.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        return (GlideOptions) super.set(option, y);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions frame(@IntRange(from = 0L) long value) {
        return (GlideOptions) super.frame(value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions timeout(@IntRange(from = 0L) int value) {
        return (GlideOptions) super.timeout(value);
    }

    /**
     * Optional variants apply the transformation only to resource types it supports and, unlike
     * centerCrop, don't make a transformation required.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    @SafeVarargs
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    @Deprecated
    @NonNull
    @CheckResult
    @SafeVarargs
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    /**
     * Stops Glide from decoding into hardware bitmaps, whose pixels can't be read or drawn in
     * software.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * Once locked, any further change throws IllegalStateException unless auto-clone is on, which
     * is why the shared factory instances use autoClone.
     */
    @NonNull
    @Override
    public GlideOptions lock() {
        return (GlideOptions) super.lock();
    }

    /**
     * Returns a copy that is unlocked and has auto-clone off, so it can be changed freely without
     * touching the original.
     */
    @Override
    @CheckResult
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
