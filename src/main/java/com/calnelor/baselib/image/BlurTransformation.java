/*
 * Blurs a bitmap for Glide by scaling it down and back up with filtering, so the result keeps the
 * original size.
 */
package com.calnelor.baselib.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs an image by shrinking it eightfold and stretching it back with filtering.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final byte[] ID = "com.calnelor.baselib.image.BlurTransformation".getBytes();
    private static final int SAMPLING = 8;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is divided by eight but kept at least one pixel: a 1000 by 600 image passes
        // through 125 by 75, and a 5 by 5 image through 1 by 1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share one hash and one cache key, so Glide can reuse cached
        // results between them.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return BlurTransformation.class.hashCode();
    }
}
