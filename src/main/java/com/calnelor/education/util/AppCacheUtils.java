/*
 * Empties the app's internal and external cache directories through CacheFiles.
 */
package com.calnelor.education.util;

import android.content.Context;

import com.calnelor.baselib.core.CacheFiles;

/**
 * The app's own caches: the internal cache directory and, when there is one, the external one.
 */
public class AppCacheUtils {

    /**
     * Deletes the files in both cache directories; the directories themselves stay.
     */
    public static void clearAllCache(Context context) {
        // Without a context neither directory can be found, so nothing is cleared.
        if (context == null) {
            return;
        }
        CacheFiles.clearDirectory(context.getCacheDir());
        // getExternalCacheDir can return null when shared storage is not available, and it is
        // passed on as it is.
        CacheFiles.clearDirectory(context.getExternalCacheDir());
    }
}
