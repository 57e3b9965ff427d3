package com.brilevik.musicdownload.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * <pre>
 *     desc   : Entry point for loading with this app's typed requests
 * </pre>
 */
public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // Throws ClassCastException if the returned object is not a GlideRequests. The
        // FragmentActivity overload below casts the same way.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

}
