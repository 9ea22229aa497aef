/*
 * Image view that reshapes bitmap images into rounded-corner or circular drawables as they are
 * set, can force a square size and can draw a circular border. The constructor reads the XML
 * attributes into fields before it builds the border paint and before it re-applies the
 * android:src resource, so both steps see the parsed values. Every drawable, whether from
 * setImageResource or set directly, passes through setImageDrawable. That method wraps
 * BitmapDrawables with the static helpers and then reports the original drawable to the optional
 * DrawableCallback.
 */
package com.calnelor.showpicture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * 实现功能：圆角ImageView
 */

public class CornorImageView extends AppCompatImageView {

    /**
     * Radius in pixels for rounded corners. Any value above zero is checked before circle in
     * setImageDrawable, so a view with both set gets rounded corners, not a circle.
     */
    private int cornerRadius = 0;
    private boolean circle = false;
    private boolean square = false;
    private int borderWidth = 0;
    private int borderColor = Color.WHITE;
    private int srcResId;

    private Paint borderPaint;
    /**
     * Optional listener told of each drawable passed to setImageDrawable; while it is null nobody
     * is notified.
     */
    private DrawableCallback delegate;

    /**
     * Crops the centred square whose side is the shorter dimension, then makes it circular. For a
     * 400x300 bitmap the crop starts at x = 200 - 150 = 50 and is 300x300; a 300x400 bitmap is
     * cropped from y = 50.
     */
    public static RoundedBitmapDrawable toCircleDrawable(Context context, Bitmap bitmap) {
        Bitmap target;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            target = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
        } else {
            target = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), target);
        drawable.setAntiAlias(true);
        drawable.setCircular(true);
        return drawable;
    }

    public static RoundedBitmapDrawable toRoundedDrawable(Context context, Bitmap bitmap, float cornerRadius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public CornorImageView(Context context) {
        this(context, null);
    }

    public CornorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read first: initBorderPaint copies borderColor and borderWidth, and
     * applySrcResource sets the source again once circle and cornerRadius hold their parsed
     * values, so the overridden setImageDrawable shapes it.
     */
    public CornorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initBorderPaint();
        applySrcResource();
    }

    private void initBorderPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Each attribute falls back to the field's current value, so omitted attributes keep the
     * defaults declared above.
     */
    private void parseAttribute(int index, TypedArray typedArray) {
        if (index == R.styleable.CornorImageView_android_src) {
            srcResId = typedArray.getResourceId(index, 0);
        } else if (index == R.styleable.CornorImageView_bga_iv_circle) {
            circle = typedArray.getBoolean(index, circle);
        } else if (index == R.styleable.CornorImageView_bga_iv_cornerRadius) {
            cornerRadius = typedArray.getDimensionPixelSize(index, cornerRadius);
        } else if (index == R.styleable.CornorImageView_bga_iv_square) {
            square = typedArray.getBoolean(index, square);
        } else if (index == R.styleable.CornorImageView_bga_iv_borderWidth) {
            borderWidth = typedArray.getDimensionPixelSize(index, borderWidth);
        } else if (index == R.styleable.CornorImageView_bga_iv_borderColor) {
            borderColor = typedArray.getColor(index, borderColor);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornorImageView);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int index = typedArray.getIndex(i);
            parseAttribute(index, typedArray);
        }

        typedArray.recycle();
    }

    private void notifyDelegate(Drawable drawable) {
        if (delegate != null) {
            delegate.onDrawableChanged(drawable);
        }
    }

    private void applySrcResource() {
        if (srcResId != 0) {
            setImageResource(srcResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A stroke is centred on its path, so the radius is pulled in by half the border width to
        // keep the ring inside the view: width 200 and border 4 give radius 100 - 2 = 98.
        if (circle && borderWidth > 0) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            float offset = borderWidth * 1.0f / 2;
            float radius = getWidth() / 2 - offset;
            canvas.drawCircle(cx, cy, radius, borderPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // For circle or square, the width taken from the incoming spec becomes an exact size on
        // both axes, so the view ends up width by width. An exact width of 300 with an at-most
        // height of 800 measures 300x300.
        if (circle || square) {
            width = getDefaultSize(0, widthMeasureSpec);
            height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            heightMeasureSpec = widthMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only stores the radius; the current drawable keeps its shape until the next setImageDrawable
     * or setImageResource call.
     */
    public void setCornerRadius(int radiusPx) {
        cornerRadius = radiusPx;
    }

    public void setDelegate(DrawableCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Only BitmapDrawables with a non-null bitmap are reshaped, with rounded corners checked
        // before circle. Any other drawable, including null, is passed through unchanged.
        if (drawable instanceof BitmapDrawable && cornerRadius > 0) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                super.setImageDrawable(toRoundedDrawable(getContext(), bitmap, cornerRadius));
            } else {
                super.setImageDrawable(drawable);
            }
        } else if (drawable instanceof BitmapDrawable && circle) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                super.setImageDrawable(toCircleDrawable(getContext(), bitmap));
            } else {
                super.setImageDrawable(drawable);
            }
        } else {
            super.setImageDrawable(drawable);
        }

        // The delegate receives the drawable as passed in, not the rounded or circular wrapper.
        notifyDelegate(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Routes resource loads through setImageDrawable so that they are reshaped too.
        setImageDrawable(getResources().getDrawable(resId));
    }

    public interface DrawableCallback {
        void onDrawableChanged(final Drawable drawable);
    }
}
