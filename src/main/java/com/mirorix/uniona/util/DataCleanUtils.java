/*
 * Frees app storage by emptying directories recursively; cleanApplicationData runs the other three
 * cleaners, then also empties the external cache directory.
 */
package com.mirorix.uniona.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存和数据
 */
public class DataCleanUtils {

    public static void cleanInternalCache(Context context) {
        deleteFilesIn(context.getCacheDir());
    }

    public static void cleanWebviewCache(Context context) {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        deleteFilesIn(new File(context.getCacheDir().getParentFile(), "app_webview"));
    }

    public static void cleanFiles(Context context) {
        deleteFilesIn(context.getFilesDir());
    }

    public static void cleanApplicationData(Context context) {
        cleanInternalCache(context);
        cleanWebviewCache(context);
        cleanFiles(context);
        deleteFilesIn(context.getExternalCacheDir());
    }

    /**
     * Empties dir but keeps dir itself; does nothing when dir is null (getExternalCacheDir may
     * return null) or is not a directory.
     */
    private static void deleteFilesIn(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        for (File file : dir.listFiles()) {
            // Subdirectories are emptied first because File.delete fails on a non-empty directory.
            if (file.isDirectory()) deleteFilesIn(file);
            file.delete();
        }
    }
}
