/*
 * Shows goods description images at full screen width. Each URL gets a query suffix that asks for
 * the image resized to the screen width. Glide loads it into a custom target rather than straight
 * into the view, so the holder's image view can be sized to the image's aspect ratio.
 */
package com.calnelor.education.shop.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.common.holder.GoodsDescImageHolder;
import com.bumptech.glide.Glide;

import java.util.List;

public class GoodsDescImageAdapter extends BaseAdapter<String, GoodsDescImageHolder>{

    public GoodsDescImageAdapter(List<String> data) {
        super(data);
    }

    @Override
    public GoodsDescImageHolder createDelegate(int position) {
        return new GoodsDescImageHolder();
    }

    @Override
    public void bindViewHolder(final GoodsDescImageHolder holder, String data, int position) {
        // The load goes to a CustomTarget, so nothing is shown until onResourceReady runs. If
        // neither bitmap branch matches, the view keeps whatever it showed before.
        Glide.with(context).load(data + "?x-oss-process=image/resize,w_" + AppGlobals.screenWidth).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = null;
                if (resource instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) resource).getBitmap();
                } else if (resource instanceof GifDrawable) {
                    // For a GIF only the first frame is used, so the image is shown still.
                    bitmap = ((GifDrawable) resource).getFirstFrame();
                }
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                    holder.imageView.setMaxWidth(AppGlobals.screenWidth);
                    holder.imageView.setMinimumWidth(AppGlobals.screenWidth);
                    // Minimum and maximum are set to the same values, fixing the view at screen
                    // width and a height that keeps the aspect ratio. For example, a 540×900
                    // bitmap on a 1080 px screen gets 900 * 1080 / 540 = 1800. Multiplying before
                    // dividing avoids losing precision to integer division.
                    holder.imageView.setMinimumHeight(bitmap.getHeight() * AppGlobals.screenWidth / bitmap.getWidth());
                    holder.imageView.setMaxHeight(bitmap.getHeight() * AppGlobals.screenWidth / bitmap.getWidth());
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
