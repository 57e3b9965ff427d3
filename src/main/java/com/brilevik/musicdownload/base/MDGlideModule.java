package com.brilevik.musicdownload.base;

/**
 * <pre>
 *     desc   : Glide Module 模块
 * </pre>
 */
public final class MDGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
