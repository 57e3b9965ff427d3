package com.brilevik.musicdownload.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e.f;
import com.bumptech.glide.f_2;
import com.bumptech.glide.g;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.k;

/**
 * <pre>
 *     desc   : The {@link g} for this app.
 *              在GlideApp中，我们使用with为其启动Glide
 * </pre>
 */
public class GlideRequests extends g {

    /**
     * The overrides forward to the typed methods below, which call super. Pointing them back at
     * these overrides would recurse without end.
     */
    @Override
    @CheckResult
    @NonNull
    public f_2 a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 a(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public f_2 g() {
        return asDrawable();
    }

    public GlideRequests(@NonNull Glide glide, @NonNull h requestTracker, @NonNull k treeNode, @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideTypedRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Builds the request directly rather than through super, so the result is always a
        // GlideTypedRequest. The fields a and b are inherited and are passed as the first and
        // fourth arguments.
        return new GlideTypedRequest<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    public GlideTypedRequest<Bitmap> asBitmap() {
        // Throws ClassCastException if the superclass result is not a GlideTypedRequest. The same
        // applies to asDrawable, loadString and loadResource.
        return (GlideTypedRequest<Bitmap>)super.f();
    }

    @NonNull
    @CheckResult
    public GlideTypedRequest<Drawable> asDrawable() {
        return (GlideTypedRequest<Drawable>) super.g();
    }

    @NonNull
    @CheckResult
    public GlideTypedRequest<Drawable> loadString(@Nullable String string) {
        return (GlideTypedRequest<Drawable>) super.a(string);
    }

    @NonNull
    @CheckResult
    public GlideTypedRequest<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideTypedRequest<Drawable>) super.a(resourceId);
    }

    @Override
    protected void a(@NonNull f requestOptions) {
        // Options that are already GlideRequestOptions pass through as is. Any other options are
        // copied into a new GlideRequestOptions, so super.a always receives this app's type.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
