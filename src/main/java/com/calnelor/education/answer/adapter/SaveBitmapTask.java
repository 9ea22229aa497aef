/*
 * Runnable that writes one bitmap to the cache file keyed by its target's bare url, the same key
 * BossListAdapter checks with CacheFiles.isCached before downloading.
 */
package com.calnelor.education.answer.adapter;

import android.graphics.Bitmap;

import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CacheFiles;

import java.io.File;

class SaveBitmapTask implements Runnable {
    final BossImageTarget target;
    final Bitmap bitmap;

    SaveBitmapTask(BossImageTarget bossImageTarget, Bitmap bitmap) {
        this.target = bossImageTarget;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        File file = CacheFiles.getCacheFile(target.url);
        BitmapUtils.saveBitmap(bitmap, file);
    }
}
