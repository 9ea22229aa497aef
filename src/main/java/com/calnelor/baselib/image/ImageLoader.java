/*
 * Static helpers that wrap Glide loads into image views or targets, differing in cache policy,
 * placeholder, decoding and shape transform. Most of the URL loaders choose GIF or bitmap decoding
 * by whether the URL contains ".gif". Options are built per call, so the helpers share no state,
 * except loadIntoTarget: on API 26 and up it changes the default options of the context's Glide
 * request manager.
 */
package com.calnelor.baselib.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calnelor.baselib.R;

import java.io.File;

public class ImageLoader {

    /**
     * 加载一般图片
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultRes) {

        // The setters below are not chained; each one changes this new options object in place,
        // which is why their return values can be dropped.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        // Nothing is read from or written to Glide's disk cache, so each load goes back to the
        // source unless the memory cache already holds the image.
        options.diskCacheStrategy(DiskCacheStrategy.NONE); //缓存类型
        options.format(DecodeFormat.PREFER_ARGB_8888); //解码格式
        // centerCrop fills the view and cuts off the overflow.
        options.centerCrop(); //需要裁减

        //根据后缀判断是不是Gif
        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {

            // The test is a case-sensitive substring match anywhere in the URL. "a.gif?x=1" takes
            // the GIF path, "A.GIF" does not, and a null or empty URL takes the bitmap path.
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options)
                    .placeholder(defaultRes)
                    .error(defaultRes)
                    .into(imageView);

        } else {

            // asBitmap decodes a still image, even when the source is animated.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .placeholder(defaultRes)
                    .error(defaultRes)
                    .into(imageView);
        }


    }

    /**
     * 加载一般图片，无占位图
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Passes 0 as both the placeholder and the error resource.
        loadImage(context, url, imageView, 0);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        // Loads a resource ID with Glide defaults: no placeholder, no options and no forced bitmap
        // decoding.
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * 模糊
     */
    public static void loadBlurred(Context context, String url, ImageView imageView) {

        // Uses BlurTransformation with its default settings, with no placeholder or error image; a
        // GIF is decoded as a still bitmap.
        BlurTransformation transform = new BlurTransformation();

        RequestOptions options = new RequestOptions().transform(transform);

        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);

    }

    /**
     * 加载Uri
     */
    public static void loadUri(Context context, Uri uri, ImageView imageView) {

        // A null Uri shows the default image directly and returns without starting a Glide
        // request.
        if(uri==null){
            imageView.setImageResource(R.mipmap.ic_img_default);
            return;
        }

        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE); //缓存类型
        options.format(DecodeFormat.PREFER_ARGB_8888); //解码格式
        options.centerCrop(); //需要裁减

        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .placeholder(R.mipmap.ic_img_default)
                .error(R.mipmap.ic_img_default)
                .into(imageView);

    }

    /**
     * 加载资源圆角
     */
    public static void loadRoundedResource(Context context, int drawableId, ImageView imageView, int topSize){

        // topSize is the radius for all four corners, not only the top ones.
        RoundedCornerTransform transForm = new RoundedCornerTransform(context, topSize);
        transForm.setRoundedCorners(true, true, true, true);

        RequestOptions options = new RequestOptions().transform(transForm);

        Glide.with(context)
                .asBitmap()
                .load(Integer.valueOf(drawableId))
                .apply(options)
                .into(imageView);

    }

    /**
     * 加载Uri，并对图片进行压缩
     */
    public static void loadUriResized(Context context, Uri uri, ImageView imageView, int width, int height) {

        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE); //缓存类型
        options.format(DecodeFormat.PREFER_ARGB_8888); //解码格式
        options.centerCrop(); //需要裁减

        // The size override needs both sides positive; 0 × 200 keeps Glide's own sizing from the
        // view.
        if (width > 0 && height > 0) {
            options.override(width, height);
        }

        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .placeholder(R.mipmap.ic_img_default)
                .error(R.mipmap.ic_img_default)
                .into(imageView);

    }

    /**
     * 加载圆角图片，支持GIF
     */
    public static void loadRounded(Context context, String url, ImageView imageView, int radius) {

        // The rounded-corner transform is applied to GIF frames as well as bitmaps, and one radius
        // rounds all four corners.
        RoundedCornerTransform transForm = new RoundedCornerTransform(context, radius);
        transForm.setRoundedCorners(true, true, true, true);

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_img_default)
                .transform(transForm);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {

            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        } else {

            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        }

    }

    /**
     * 加载圆角图片,并设置错误图片，支持GIF
     */
    public static void loadRoundedWithError(Context context, String url, ImageView imageView, int radius, final int defaultImgRes) {

        RoundedCornerTransform transForm = new RoundedCornerTransform(context, radius);
        transForm.setRoundedCorners(true, true, true, true);

        // defaultImgRes serves as both the placeholder and the error image.
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImgRes)
                .error(defaultImgRes)
                .transform(transForm);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {

            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        } else {

            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        }

    }

    /**
     * 加载图片至Target
     */
    public static void loadIntoTarget(Context context, String url, SimpleTarget target) {

        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        // ALL caches both the source data and the transformed result on disk, unlike the NONE used
        // by the view loaders.
        options.diskCacheStrategy(DiskCacheStrategy.ALL); //缓存类型
        options.format(DecodeFormat.PREFER_ARGB_8888); //解码格式
        options.centerCrop(); //需要裁减

        // Hardware bitmaps exist from API 26 on; here they are turned off so the target gets a
        // software bitmap. applyDefaultRequestOptions changes the request manager tied to this
        // context, so later loads through that manager keep this default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions().disallowHardwareConfig())
                    .load(url)
                    .apply(options)
                    .placeholder(R.mipmap.ic_img_default)
                    .into(target);

        } else {

            // Below API 26 there are no hardware bitmaps, so no override is needed.
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .placeholder(R.mipmap.ic_img_default)
                    .into(target);

        }

    }

    /**
     * 加载图片，选择性圆角
     */
    public static void loadRoundedCorners(Context context, String url, ImageView imageView,
                                          int radius, boolean topLeft, boolean topRight,
                                          boolean bottomLeft, boolean bottomRight) {


        // Only corners whose flag is true are rounded; the others are painted square.
        RoundedCornerTransform transForm = new RoundedCornerTransform(context, radius);
        transForm.setRoundedCorners(topLeft, topRight, bottomLeft, bottomRight);

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.default_lrt_cornor)
                .error(R.mipmap.default_lrt_cornor)
                .transform(transForm);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {

            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        } else {

            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        }

    }

    /**
     * 加载圆形图片
     */
    public static void loadCircle(Context context, String url, ImageView imageView) {

        // The circle transform is applied to GIF frames too; loadTransformed does the same load
        // without a placeholder.
        CircleTransformation transform = new CircleTransformation();

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_img_default)
                .transform(transform);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {

            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        } else {

            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }

    }

    /**
     * 加载转化后的图片
     */
    public static void loadTransformed(Context context, String url, ImageView imageView) {

        CircleTransformation transform = new CircleTransformation();

        // No placeholder or error image is set, unlike loadCircle.
        RequestOptions options = new RequestOptions().transform(transform);

        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {

            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(options)
                    .into(imageView);

        } else {

            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }

    }

    /** Loads the image into a Glide target (software bitmaps, so the target may read or save them). */
    public static void loadTarget(Context context, String url, CustomTarget<Drawable> target) {
        // No cache strategy or placeholder is set, so Glide's defaults apply; unlike
        // loadIntoTarget, hardware bitmaps are disabled on this request only.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().disallowHardwareConfig())
                .into(target);
    }

    /** A local image file with rounded corners. */
    public static void loadLocalRound(Context context, File file, ImageView imageView, int radius) {
        // One radius rounds all four corners, and the placeholder is the only fallback image set.
        RoundedCornerTransform transForm = new RoundedCornerTransform(context, radius);
        transForm.setRoundedCorners(true, true, true, true);
        Glide.with(context)
                .asBitmap()
                .load(file)
                .apply(new RequestOptions().placeholder(R.mipmap.ic_img_default).transform(transForm))
                .into(imageView);
    }
}
