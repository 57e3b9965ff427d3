package com.brilevik.musicdownload.base;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e.a_2;
import com.bumptech.glide.e.f;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * <pre>
 *     desc   : Glide 请求
 *              The typed {@link f} for this app.
 * </pre>
 */
public final class GlideRequestOptions extends f implements Cloneable {

    /**
     * Each override forwards to the typed method of the same effect. That method must call super;
     * calling this override again would recurse until StackOverflowError.
     */
    @Override
    @CheckResult
    @NonNull
    public a_2 a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull com.bumptech.glide.load.c key) {
        return option(key);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull com.bumptech.glide.load.d option, @NonNull Object value) {
        // Raw override: the value is passed on unchecked, so a value that does not match the
        // option's type is not caught here.
        return optionWithValue(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull j diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull h transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull Class decodeClass) {
        return decodeType(decodeClass);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(boolean isCache) {
        return skipMemoryCache(isCache);
    }

    @Override
    @CheckResult
    public a_2 b() {
        // Both b() and clone() return copy().
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 b(@NonNull a_2 requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 b(boolean isCache) {
        return onlyFromCache(isCache);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Goes through copy() rather than Object.clone. Since copy() declares no checked
        // exception, this never throws CloneNotSupportedException despite the throws clause.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 e() {
        return centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 f() {
        return fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 g() {
        return centerInside();
    }

    @Override
    @NonNull
    public a_2 h() {
        return lockOptions();
    }

    @Override
    @NonNull
    public a_2 i() {
        return autoLockOptions();
    }

    /**
     * The typed methods return GlideRequestOptions so chained calls keep this type. Each cast
     * throws ClassCastException if the superclass result is some other class.
     */
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions skipMemoryCache(boolean isCache) {
        return (GlideRequestOptions) super.a(isCache);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull j diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions onlyFromCache(boolean isCache) {
        return (GlideRequestOptions) super.b(isCache);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions option(@NonNull com.bumptech.glide.load.c key) {
        return (GlideRequestOptions) super.a(key);
    }

    @CheckResult
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.b();
    }

    /**
     * Typed entry point: the compiler ties value to the option's type Y, which the raw override
     * above cannot do.
     */
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions optionWithValue(@NonNull com.bumptech.glide.load.d<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions decodeType(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.a(decodeClass);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull h<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public GlideRequestOptions applyOptions(@NonNull a_2<?> requestOptions) {
        // Calls super.b, matching the b(a_2) override. The a(a_2) override is not redefined in
        // this class.
        return (GlideRequestOptions) super.b(requestOptions);
    }

    @NonNull
    public GlideRequestOptions lockOptions() {
        return (GlideRequestOptions) super.h();
    }

    @NonNull
    public GlideRequestOptions autoLockOptions() {
        return (GlideRequestOptions) super.i();
    }
}
