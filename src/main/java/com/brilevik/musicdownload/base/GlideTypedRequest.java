/*
 * Narrows Glide's RequestBuilder so every chained call, for any TranscodeType, returns
 * GlideTypedRequest, which keeps app-typed calls available across a chain. Overrides of inherited
 * methods cast super's result or forward to a helper with another name (override to overrideSize,
 * listener to requestListener, load to loadModel, loadString or loadResource), and only the
 * helpers call super. Instances come from GlideRequests.asType through the package-private
 * constructor, and the casts in GlideRequests' asBitmap, asDrawable and load methods rely on the
 * builders they get back being this type.
 */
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * <pre>
 *     desc   : The typed request builder for this app
 *              GlideRequest 数据请求类
 * </pre>
 *
 * @param <TranscodeType> The type of resource that the loading pipeline will decode
 */
public class GlideTypedRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Example: override(300, 300) calls overrideSize(300, 300), which calls super.override and
     * casts the builder back; switching the helper to call this.override would loop until the
     * stack overflows.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> override(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key key) {
        return signatureKey(key);
    }

    /**
     * The raw Option and Object value pass into the generic optionWithValue unchecked, so a value
     * of the wrong type is not caught at compile time here.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> set(@NonNull com.bumptech.glide.load.Option option, @NonNull Object value) {
        return optionWithValue(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> decode(@NonNull Class resourceClass) {
        return decodeType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> apply(@NonNull BaseRequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    /**
     * Accepts a raw RequestListener and forwards it to requestListener, whose parameter is typed
     * to TranscodeType; a listener for another type compiles here but not there.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> listener(@Nullable RequestListener requestListener) {
        return requestListener(requestListener);
    }

    /**
     * The load overloads for Integer, Object and String also accept other types, so a bare
     * load(null) does not compile as the call is ambiguous. Use loadResource, loadModel or
     * loadString instead.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    /**
     * Any argument whose static type is neither Integer nor String lands here and is forwarded to
     * loadModel.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> load(@Nullable Object model) {
        return loadModel(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> load(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> onlyRetrieveFromCache(boolean isCache) {
        return onlyFromCache(isCache);
    }

    /**
     * Goes through copy(), which calls RequestBuilder.clone; the cast holds as long as the
     * inherited clone keeps this runtime class.
     */
    @Override
    @CheckResult
    public GlideTypedRequest<TranscodeType> clone() {
        return copy();
    }

    /**
     * Package-private. Only classes in com.brilevik.musicdownload.base can call it, as
     * GlideRequests.asType does.
     */
    GlideTypedRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // Passes all four arguments to RequestBuilder unchanged; transcodeClass sets the resource
        // type this builder produces.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each cast below is to the raw GlideTypedRequest, so TranscodeType comes back only through
     * the declared return type, an unchecked conversion.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideTypedRequest)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> skipMemoryCache(boolean isCache) {
        return (GlideTypedRequest)super.skipMemoryCache(isCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideTypedRequest)super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideTypedRequest)super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideTypedRequest)super.placeholder(resourceId);
    }

    /**
     * Target of onlyRetrieveFromCache(); with true, the request is served only from caches.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> onlyFromCache(boolean isCache) {
        return (GlideTypedRequest)super.onlyRetrieveFromCache(isCache);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> overrideSize(int width, int height) {
        return (GlideTypedRequest)super.override(width, height);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> signatureKey(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideTypedRequest)super.signature(key);
    }

    @CheckResult
    @NonNull
    public <Y> GlideTypedRequest<TranscodeType> optionWithValue(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideTypedRequest)super.set(option, value);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> decodeType(@NonNull Class<?> resourceClass) {
        return (GlideTypedRequest)super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideTypedRequest)super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> centerCrop() {
        return (GlideTypedRequest)super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> fitCenter() {
        return (GlideTypedRequest)super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> centerInside() {
        return (GlideTypedRequest)super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideTypedRequest)super.transform(transformation);
    }

    /**
     * Target of apply(); the wildcard parameter accepts options of any subtype,
     * GlideRequestOptions included.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> applyOptions(@NonNull BaseRequestOptions<?> other) {
        return (GlideTypedRequest)super.apply(other);
    }

    /**
     * Target of listener(); typing the parameter to TranscodeType means the listener receives the
     * same resource type this builder produces.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> requestListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideTypedRequest)super.listener(requestListener);
    }

    /**
     * loadModel, loadString and loadResource each reach a different super.load overload, chosen at
     * compile time by the declared parameter type. A String passed as Object still goes to the
     * Object overload.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> loadModel(@Nullable Object model) {
        return (GlideTypedRequest)super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> loadString(@Nullable String string) {
        return (GlideTypedRequest)super.load(string);
    }

    /**
     * A null resourceId is allowed by the annotation and passed to super as is.
     */
    @CheckResult
    @NonNull
    public GlideTypedRequest<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideTypedRequest)super.load(resourceId);
    }

    /**
     * Used by clone(); the raw cast relies on super.clone producing an object of this same class.
     */
    @CheckResult
    public GlideTypedRequest<TranscodeType> copy() {
        return (GlideTypedRequest)super.clone();
    }
}
