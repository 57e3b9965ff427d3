package com.brilevik.musicdownload.base;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.e.a_2;
import com.bumptech.glide.e.e;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * <pre>
 *     desc   : The typed request builder for this app
 *              GlideRequest 数据请求类
 * </pre>
 *
 * @param <TranscodeType> The type of resource that the loading pipeline will decode
 */
public class GlideTypedRequest<TranscodeType> extends f_2 implements Cloneable {

    /**
     * Each override forwards to the typed method of the same effect. Those methods call super;
     * routing them through these overrides instead would recurse without end.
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
    public a_2 a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(@NonNull Class resourceClass) {
        return decodeType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public a_2 a(boolean isCache) {
        return skipMemoryCache(isCache);
    }

    @Override
    @CheckResult
    public f_2 a() {
        // Both a() and b() return copy(), which calls super.a().
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 a(@NonNull a_2 requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 a(@Nullable e requestListener) {
        return requestListener(requestListener);
    }

    /**
     * The a overloads for Integer, Object and String also accept other types, so a bare a(null)
     * does not compile as the call is ambiguous. Use loadResource, loadModel or loadString
     * instead.
     */
    @Override
    @CheckResult
    @NonNull
    public f_2 a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 a(@Nullable Object model) {
        return loadModel(model);
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 a(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    public a_2 b() {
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
        // copy() declares no checked exception, so this clone never throws
        // CloneNotSupportedException despite its throws clause.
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

    /**
     * Package-private. Only classes in com.brilevik.musicdownload.base can call it, as
     * GlideRequests.asType does.
     */
    GlideTypedRequest(@NonNull Glide glide, @NonNull g requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The casts are to the raw type, so TranscodeType is not checked at runtime. A superclass
     * result of another class throws ClassCastException here.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideTypedRequest)super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> skipMemoryCache(boolean isCache) {
        return (GlideTypedRequest)super.a(isCache);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> diskCacheStrategy(@NonNull j diskCacheStrategy) {
        return (GlideTypedRequest)super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideTypedRequest)super.a(priority);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideTypedRequest)super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> onlyFromCache(boolean isCache) {
        return (GlideTypedRequest)super.b(isCache);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> overrideSize(int width, int height) {
        return (GlideTypedRequest)super.a(width, height);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> option(@NonNull com.bumptech.glide.load.c key) {
        return (GlideTypedRequest)super.a(key);
    }

    @CheckResult
    @NonNull
    public <Y> GlideTypedRequest<TranscodeType> optionWithValue(@NonNull com.bumptech.glide.load.d<Y> option, @NonNull Y value) {
        return (GlideTypedRequest)super.a(option, value);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> decodeType(@NonNull Class<?> resourceClass) {
        return (GlideTypedRequest)super.a(resourceClass);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideTypedRequest)super.a(strategy);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> centerCrop() {
        return (GlideTypedRequest)super.e();
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> fitCenter() {
        return (GlideTypedRequest)super.f();
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> centerInside() {
        return (GlideTypedRequest)super.g();
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> transform(@NonNull h<Bitmap> transformation) {
        return (GlideTypedRequest)super.a(transformation);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> applyOptions(@NonNull a_2<?> other) {
        return (GlideTypedRequest)super.a(other);
    }

    /**
     * A null listener is allowed and is passed through unchanged.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> requestListener(@Nullable e<TranscodeType> requestListener) {
        return (GlideTypedRequest)super.a(requestListener);
    }

    /**
     * loadModel, loadString and loadResource each reach a different super.a overload, chosen at
     * compile time by the declared parameter type. A String passed as Object still goes to the
     * Object overload.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> loadModel(@Nullable Object model) {
        return (GlideTypedRequest)super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> loadString(@Nullable String string) {
        return (GlideTypedRequest)super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideTypedRequest)super.a(resourceId);
    }

    /**
     * Calls super.a(), not super.b(); the b() override reaches this method too.
     */
    @CheckResult
    public GlideTypedRequest<TranscodeType> copy() {
        return (GlideTypedRequest)super.a();
    }
}
