package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brilevik.musicdownload.base.GlideRequests;
import com.brilevik.musicdownload.base.MDGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of Glide's annotation processor output: Glide loads this class by
 * name, so every request manager is a GlideRequests and MDGlideModule configures Glide.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final MDGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MDGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
