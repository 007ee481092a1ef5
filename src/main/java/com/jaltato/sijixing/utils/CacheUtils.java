package com.jaltato.sijixing.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's file cache: the internal cache dir and the external one. The downloaded logos live
 * beside the external cache dir, not in it, so they are not part of it.
 */
public class CacheUtils {

    /**
     * Deletes everything inside both cache dirs (the dirs themselves stay). True when every file
     * went.
     */
    public static boolean clearCache(Context context) {
        boolean internal = deleteChildren(context.getCacheDir());
        boolean external = deleteChildren(context.getExternalCacheDir());
        return internal && external;
    }

    /**
     * The size of both cache dirs in whole megabytes.
     */
    public static long getCacheSize(Context context) {
        return cacheBytes(context) / (1024 * 1024);
    }

    /**
     * The size of both cache dirs with one decimal and its unit: "0.0KB", "512.0KB", "12.3MB",
     * "1.2GB". Below 1 MB it is in KB, below 1 GB in MB, from there in GB.
     */
    public static String getCacheSizeText(Context context) {
        double kb = cacheBytes(context) / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }

    private static long cacheBytes(Context context) {
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /**
     * A null or missing file has size 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * A null or missing dir has nothing to delete and counts as success.
     */
    private static boolean deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean result = true;
        for (File child : dir.listFiles()) {
            if (child.isDirectory() && !deleteChildren(child)) {
                result = false;
            }
            if (!child.delete()) {
                result = false;
            }
        }
        return result;
    }
}
