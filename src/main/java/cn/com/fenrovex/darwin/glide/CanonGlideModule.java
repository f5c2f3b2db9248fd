/*
 * Glide setup hook: applyOptions puts Glide's disk cache in the app's internal cache directory,
 * capped at Config.Cache.GLIDE_CACHE_SIZE (419,430,400 bytes), and registerComponents adds
 * nothing, so the default loaders stay.
 */
package cn.com.fenrovex.darwin.glide;

import android.content.Context;

import cn.com.fenrovex.darwin.constant.Config;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * description: 自定义Glide.
 */
public class CanonGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置DiskCacheSize.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, Config.Cache.GLIDE_CACHE_SIZE));

    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
