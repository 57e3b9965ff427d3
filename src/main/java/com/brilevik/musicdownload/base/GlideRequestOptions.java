/*
 * Narrows Glide's RequestOptions so each chained call returns GlideRequestOptions rather than the
 * base type, letting callers keep chaining app-typed calls. Overrides of inherited methods either
 * cast super's result directly or forward to a helper with another name (override to overrideSize,
 * signature to signatureKey, and so on), and only the helper calls super. Each cast holds while
 * the inherited method returns this object or a clone of it, since a clone keeps the runtime
 * class.
 */
package com.brilevik.musicdownload.base;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * <pre>
 *     desc   : Glide 请求
 *              The typed {@link RequestOptions} for this app.
 * </pre>
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Example: override(100, 200) goes to overrideSize(100, 200), which calls super.override and
     * casts; the helper must call super, not this.override, or the two would recurse until the
     * stack overflows.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return signatureKey(key);
    }

    /**
     * Takes a raw Option with an Object value and passes both to the generic optionWithValue, so
     * the value's type is not checked against the option here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        return optionWithValue(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class decodeClass) {
        return decodeType(decodeClass);
    }

    /**
     * Accepts a raw BaseRequestOptions and hands it to applyOptions, whose wildcard parameter
     * takes any options object; GlideRequests.setRequestOptions uses that helper to copy other
     * options into this type.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull BaseRequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions onlyRetrieveFromCache(boolean isCache) {
        return onlyFromCache(isCache);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Goes through copy() rather than Object.clone.
        return copy();
    }

    /**
     * lock and autoClone go through lockOptions and autoLockOptions; after autoClone, later
     * changes apply to a copy instead of this locked object.
     */
    @Override
    @NonNull
    public GlideRequestOptions lock() {
        return lockOptions();
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        return autoLockOptions();
    }

    /**
     * The annotation documents a multiplier between 0.0 and 1.0; the value is passed to super
     * unchanged.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions skipMemoryCache(boolean isCache) {
        return (GlideRequestOptions) super.skipMemoryCache(isCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions onlyFromCache(boolean isCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(isCache);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions signatureKey(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    /**
     * Used by clone(); super.clone returns an object of this runtime class, so the cast to
     * GlideRequestOptions holds.
     */
    @CheckResult
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The type parameter Y ties the value to the option's own type for callers that use this
     * method directly.
     */
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions optionWithValue(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions decodeType(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Copies the settings of any BaseRequestOptions onto this object and returns the result typed
     * for further chaining.
     */
    @CheckResult
    @NonNull
    public GlideRequestOptions applyOptions(@NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    @NonNull
    public GlideRequestOptions lockOptions() {
        return (GlideRequestOptions) super.lock();
    }

    @NonNull
    public GlideRequestOptions autoLockOptions() {
        return (GlideRequestOptions) super.autoClone();
    }
}
