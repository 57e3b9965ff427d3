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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * <pre>
 *     desc   : The {@link RequestManager} for this app.
 *              在GlideApp中，我们使用with为其启动Glide
 * </pre>
 */
public class GlideRequests extends RequestManager {

    /**
     * The overrides forward to the typed methods below, which call super. Pointing them back at
     * these overrides would recurse without end.
     */
    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideTypedRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideTypedRequest<Drawable> load(@Nullable String string) {
        return loadString(string);
    }

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideTypedRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Builds the request directly rather than through super, so the result is always a
        // GlideTypedRequest. The inherited fields glide and context are passed as the first and
        // fourth arguments.
        return new GlideTypedRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideTypedRequest<Bitmap> asBitmap() {
        // Throws ClassCastException if the superclass result is not a GlideTypedRequest. The same
        // applies to asDrawable, loadString and loadResource.
        return (GlideTypedRequest<Bitmap>)super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideTypedRequest<Drawable> asDrawable() {
        return (GlideTypedRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideTypedRequest<Drawable> loadString(@Nullable String string) {
        return (GlideTypedRequest<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    public GlideTypedRequest<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideTypedRequest<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options that are already GlideRequestOptions pass through as is. Any other options are
        // copied into a new GlideRequestOptions, so super.setRequestOptions always receives this
        // app's type.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
