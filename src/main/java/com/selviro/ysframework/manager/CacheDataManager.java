/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively. The size is formatted for display with the platform Formatter.
 */
package com.selviro.ysframework.manager;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 *    desc   : 应用缓存的大小和清除
 */
public final class CacheDataManager {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir may be null when external storage is unavailable; folderSize counts
        // that as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, which then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void delete(File dir) {
        // Deletes children depth first and keeps the cache directories themselves. A failed delete
        // is ignored.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }
}
