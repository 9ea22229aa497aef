/*
 * Glide target for one boss card image. When the download finishes, it rounds the bitmap's corners
 * and shows the result in the given ImageView. It then hands the unrounded bitmap to
 * SaveBitmapTask on a new thread, which writes it to the cache file for url.
 */
package com.calnelor.education.answer.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnelor.baselib.core.BitmapUtils;
import com.calnelor.baselib.core.CommonUtils;

class BossImageTarget extends CustomTarget<Drawable> {
    final ImageView imageView;
    final String url;

    BossImageTarget(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    /**
     * Empty, so clearing this request leaves whatever bitmap the view already shows.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Bitmap bitmap = null;
        // Only a BitmapDrawable yields a bitmap here; any other drawable type leaves bitmap null
        // for both the rounding call and the save task.
        if (resource instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) resource).getBitmap();
        }
        Bitmap roundBitmap = BitmapUtils.toRoundCorner(bitmap, CommonUtils.dp2px(15f));
        imageView.setImageBitmap(roundBitmap);
        // the original bitmap is cached to disk in the background
        Thread thread = new Thread(new SaveBitmapTask(this, bitmap));
        thread.start();
    }
}
