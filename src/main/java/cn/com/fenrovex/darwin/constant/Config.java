/*
 * Cache size limits in bytes: 400 × 1024 × 1024 = 419,430,400 for each.
 */
package cn.com.fenrovex.darwin.constant;

/**
 * 配置文件</p>
 */
public interface Config {


    interface Cache {
        /** Glide 缓存尺寸，单位byte. */
        int GLIDE_CACHE_SIZE = 400 * 1024 * 1024;

        /** imageLoader 缓存大小 */
        int IMAGELOADER_CACHE_SIZE = 400 * 1024 * 1024;
    }

}
