/*
 * Crops a bitmap to a circle for Glide through its circleCrop helper, sized to the requested
 * output, with the pool supplying bitmaps.
 */
package com.calnelor.baselib.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to the circle inscribed in it.
 */
public class CircleTransformation extends BitmapTransformation {

    private static final byte[] ID = "com.calnelor.baselib.image.CircleTransformation".getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class-name bytes make the disk cache key, and equals and hashCode make every
        // instance the same, so any two requests that use it share cached results.
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        return CircleTransformation.class.hashCode();
    }
}
