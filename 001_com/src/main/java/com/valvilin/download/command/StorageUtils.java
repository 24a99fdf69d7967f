/*
 * Picks a cache directory: the app's external cache when storage is mounted, otherwise the
 * internal cache.
 */
package com.valvilin.download.command;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载缓存目录
 */
public class StorageUtils {

    private StorageUtils() {
    }

    /**
     * 外部存储可用时为应用的外部缓存目录，否则为内部缓存目录
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // Covers both unmounted storage and getExternalCacheDir returning null, so the internal
        // cache is the fallback.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }
}
