/*
 * Draws the image view's drawable inside a rounded rectangle with a separate radius per corner and
 * an optional colored border. onDraw turns the drawable into a bitmap and wraps it in a clamped
 * BitmapShader. The shader's matrix places the bitmap inside the border, stretched for FIT_XY and
 * center-cropped otherwise, and drawRoundedPath fills the outline with that shader and strokes the
 * border. With no border and all radii zero, the view draws as a plain image view. A nonzero ratio
 * fixes the height from the measured width.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnelor.education.R;

/**
 * 绘制圆角图片
 */
public class CustomRoundImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * All six values come from XML attributes in readAttributes; setters can also change the
     * border width and color.
     */
    private float borderWidth = 0.0f;
    private int borderColor = 0xffffffff;
    private float topLeftRadius = 0.0f;
    private float bottomLeftRadius = 0.0f;
    private float topRightRadius = 0.0f;
    private float bottomRightRadius = 0.0f;

    /**
     * fillPaint carries the image shader and is anti-aliased from construction; strokePaint gets
     * anti-aliasing and STROKE style in readAttributes.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint();
    private RectF rect = new RectF();

    /**
     * Width divided by height; 0 leaves measuring to the superclass.
     */
    private float ratio = 0.0f;
    /**
     * Reused across draws; createShader resets or overwrites it each time.
     */
    private Matrix shaderMatrix = new Matrix();

    public CustomRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
    }

    /**
     * Traces the outline clockwise from the top-left corner. Each corner's arc fits in a square
     * twice that corner's radius. fillPaint's shader supplies the image; strokePaint draws the
     * border over its edge.
     */
    private void drawRoundedPath(Canvas canvas){
        Path path = new Path();
        path.moveTo(0, topLeftRadius);

        // Example: topLeftRadius 10 gives the oval 0,0,20,20, and the arc from 180 to 270 degrees
        // runs from (0,10) to (10,0).
        rect.set(0,0,topLeftRadius * 2, topLeftRadius * 2);
        path.arcTo(rect, 180, 90);
        path.lineTo(this.getWidth() - topRightRadius, 0);

        rect.set(this.getWidth() - topRightRadius * 2,0, this.getWidth(), topRightRadius * 2);
        // The top-right arc runs from 270 degrees, on the top edge, to 0, on the right edge.
        path.arcTo(rect, 270, 90);
        path.lineTo(this.getWidth(), this.getHeight() - bottomRightRadius * 2);

        rect.set(this.getWidth() - bottomRightRadius * 2, this.getHeight() - bottomRightRadius * 2,
                this.getWidth(), this.getHeight());
        path.arcTo(rect, 0, 90);
        path.lineTo(bottomLeftRadius, this.getHeight());

        rect.set( 0, this.getHeight() - bottomLeftRadius * 2, bottomLeftRadius * 2, this.getHeight());
        // The last arc ends on the left edge, and close() joins it back to the starting point (0,
        // topLeftRadius).
        path.arcTo(rect, 90, 90);

        path.close();
        // Draw the path
        canvas.drawPath(path, fillPaint);
        // The border: a stroke centred on the outline, twice as wide and clipped to it, covers the
        // borderWidth band inside the edge, around the inset image.
        if (borderWidth > 0) {
            // Saved and restored so the clip limits the border only and not later drawing on this
            // canvas.
            int saved = canvas.save();
            canvas.clipPath(path);
            canvas.drawPath(path, strokePaint);
            canvas.restoreToCount(saved);
        }

    }

    /**
     * 将drawable转为bitmap
     */
    private Bitmap toBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap; no new bitmap is made.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Translucent drawables need the alpha channel of ARGB_8888; opaque ones use RGB_565,
        // which has no alpha and takes two bytes a pixel.
        Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE)
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough for the clamped shader
        // to spread its color. Another drawable without one (a shape, a gradient) is drawn at the
        // view's size.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        // Math.max keeps both sizes at least 1 before layout, because createBitmap rejects a zero
        // size.
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        Bitmap bitmap = (drawable instanceof ColorDrawable)
                ? Bitmap.createBitmap(2, 2, config)
                : Bitmap.createBitmap(width, height, config);

        Canvas canvas = new Canvas(bitmap);
        // The bounds are stretched to the bitmap so the drawable fills all of it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 处理前景图片
     */
    private BitmapShader createShader(Drawable drawable) {
        // Runs on every onDraw, so a new drawable or view size is picked up on the next frame.
        Bitmap bitmap = toBitmap(drawable);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        int dWidth = bitmap.getWidth();
        int dHeight = bitmap.getHeight();

        // The inner area is the view minus the border on each side; for example, 100 px wide with
        // a 4 px border gives 92.
        int vWidth = (int)(getWidth() - borderWidth * 2);
        int vHeight = (int)(getHeight() - borderWidth * 2);

        // If the bitmap already matches the inner area exactly, it is only moved inside the border.
        boolean fits = (dWidth < 0 || vWidth == dWidth) && (dHeight < 0 || vHeight == dHeight);

        float dx, dy, scale;
        float scaleX = (float)vWidth / (float)dWidth;
        float scaleY = (float)vHeight / (float)dHeight;
        scale = Math.max(scaleX, scaleY);
        dx = 0;
        dy = 0;

        if (dWidth <= 0 || dHeight <= 0) {
            // no image to show
            drawable.setBounds(0, 0, vWidth, vHeight);
            shaderMatrix.reset();
        } else {

            drawable.setBounds(0, 0, dWidth, dHeight);

            if (fits) {
                shaderMatrix.setTranslate(borderWidth, borderWidth);
            } else if (getScaleType() == ImageView.ScaleType.FIT_XY) {
                // The drawable will be horizontally and vertically scaled
                // to fit to the view rect.
                shaderMatrix.setScale(scaleX, scaleY);
                // postTranslate applies after the scale, so the border offset stays in view
                // pixels.
                shaderMatrix.postTranslate(borderWidth, borderWidth);
            } else {
                // The drawable will be hide outside of the view rect.
                if (dWidth * vHeight > vWidth * dHeight) {
                    scale = vHeight / (float) dHeight;
                    dx = (vWidth - dWidth * scale) * 0.5f;
                } else {
                    scale = vWidth / (float) dWidth;
                    dy = (vHeight - dHeight * scale) * 0.5f;
                }

                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx + borderWidth, dy + borderWidth);
            }
        }

        // The local matrix maps bitmap pixels into view coordinates when fillPaint draws the path.
        bitmapShader.setLocalMatrix(shaderMatrix);
        return bitmapShader;
    }

    /**
     * 读取布局文件中设置的属性
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Missing attributes keep their defaults: white border, zero width, zero radii and ratio
        // 0.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CustomRoundImageView, defStyle, 0);

        borderColor =a.getColor(R.styleable.CustomRoundImageView_borderColor, 0xffffffff);

        borderWidth = a.getDimension(R.styleable.CustomRoundImageView_borderWidth, 0.0f);

        topLeftRadius = a.getDimension(R.styleable.CustomRoundImageView_topLeft, 0.0f);
        bottomLeftRadius = a.getDimension(R.styleable.CustomRoundImageView_bottomLeft, 0.0f);

        topRightRadius = a.getDimension(R.styleable.CustomRoundImageView_topRight, 0.0f);
        bottomRightRadius = a.getDimension(R.styleable.CustomRoundImageView_bottomRight, 0.0f);

        ratio = a.getFloat(R.styleable.CustomRoundImageView_ratio, 0.0f);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Recycled once read; the TypedArray must not be used after this.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable, this method draws nothing.
        if(getDrawable() == null){
            return;
        }

        if( borderWidth == 0.0f && topLeftRadius == 0.0f && bottomLeftRadius == 0.0f &&
                topRightRadius == 0.0f && bottomRightRadius == 0.0f) {
            //没有边框和圆角就绘制原图
            super.onDraw(canvas);
        }else {
            // Configure the border paint
            strokePaint.setColor(borderColor);
            strokePaint.setStrokeWidth(borderWidth * 2);

            // The shader is rebuilt here, at draw time, so createShader sees the view's current
            // size.
            fillPaint.setShader(createShader(getDrawable()));
            drawRoundedPath(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != 0.0f){
            // Height follows width: width 300 with ratio 1.5 gives 200. Only the size of the width
            // spec is used, whatever its mode, and the height spec is ignored.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int)(width / ratio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setBorderColor(int color) {
        // The color is read only at draw time, so a redraw is enough.
        borderColor = color;
        invalidate();
    }

    public void setBorderWidth(float width) {
        // Takes effect on the next draw, where it changes both the stroke and the inner area in
        // createShader.
        borderWidth = width;
        invalidate();
    }

    public void setRatio(float ratio) {
        // The ratio affects measuring, so a new layout pass is requested.
        this.ratio = ratio;
        requestLayout();
    }
}
