/*
 * Glide bitmap transform that center-crops the source to the output's aspect ratio and paints it
 * with rounded corners into a pooled ARGB_8888 bitmap. The radius is given in output pixels and
 * scaled to crop pixels, and setRoundedCorners chooses which corners stay round. If the flags are
 * never set, all four are false and the result has square corners.
 */
package com.calnelor.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornerTransform implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private float radius;
    private boolean roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight;

    public RoundedCornerTransform(Context context, float radius) {
        // The pool is taken from Glide at construction and used both for the result bitmap and for
        // the resource that is returned.
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    public void setRoundedCorners(boolean roundTopLeft, boolean roundTopRight,
                                  boolean roundBottomLeft, boolean roundBottomRight) {

        this.roundTopLeft = roundTopLeft;
        this.roundTopRight = roundTopRight;
        this.roundBottomLeft = roundBottomLeft;
        this.roundBottomRight = roundBottomRight;

    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap source = resource.get();

        int width;
        int height;

        // The crop keeps the source as large as possible at the output ratio. With output 200 ×
        // 100 and a 400 × 400 source, wh is 0.5, so the crop is 400 × 200. With a 400 × 100
        // source, a height of 200 would exceed 100, so the crop becomes 100 high and 100 × 2 = 200
        // wide.
        if (outWidth > outHeight) {

            float wh = (float) outHeight / outWidth;

            width = source.getWidth();
            //进行图片自适应适配
            height = (int) (source.getWidth() * wh);

            if (height > source.getHeight()) {
                height = source.getHeight();
                width = (int) (source.getHeight() * ((float) outWidth / outHeight));
            }

        } else if (outWidth < outHeight) {
            float wh = (float) outWidth / outHeight;

            height = source.getHeight();
            width = (int) (source.getHeight() * wh);

            if (width > source.getWidth()) {
                width = source.getWidth();
                height = (int) (source.getWidth() * ((float) outHeight / outWidth));
            }

        } else {
            // Square output takes the source's shorter side.
            width = Math.min(source.getWidth(), source.getHeight());
            height = width;
        }

        // Scales the radius from output to crop pixels, e.g. radius 10, crop height 200, outHeight
        // 100 gives 20. A local, so each call (each GIF frame, each load) scales the given radius.
        float radius = this.radius * height / outHeight;

        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // Centers the crop: a 400-wide source with a 200-wide crop gives dx 100, and the shader is
        // shifted left by 100.
        int dx = (source.getWidth() - width) / 2;
        int dy = (source.getHeight() - height) / 2;

        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // All four corners are rounded first; each unflagged corner below is then painted back as
        // a radius-sized square with the same shader, which restores the source pixels there.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        if (!roundTopLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }

        if (!roundTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }

        if (!roundBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }

        if (!roundBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }

        // Wraps the result so Glide can return it to the pool when it is released.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
