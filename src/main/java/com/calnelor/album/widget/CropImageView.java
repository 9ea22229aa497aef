/*
 * A matrix-scaled image view for cropping. fitImage centres the focus frame and sets imageMatrix
 * so the picture just covers the frame. Touches pan and pinch that matrix, and keepFocusCovered
 * shifts it back after each change so the frame never shows an edge. onDraw dims everything
 * outside the frame. getCropBitmap maps the frame back through the inverted matrix into bitmap
 * pixels, and cropAndSave writes that bitmap on a worker thread and reports to the listener on the
 * main thread. Any change of size, drawable or frame settings refits the picture and drops the
 * user's pan and zoom.
 */
package com.calnelor.album.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shows a picture under a fixed focus frame (rectangle or circle) in the view's centre. The user
 * drags and pinches the picture; it always covers the frame. cropAndSave writes what the frame
 * shows to a file, scaled to the asked size.
 */
public class CropImageView extends AppCompatImageView {

    public enum Style {RECTANGLE, CIRCLE}

    public interface OnBitmapSaveCompleteListener {
        void onCropComplete(File file);

        void onCropFailed(File file);
    }

    /**
     * Upper zoom limit, as a multiple of baseScale.
     */
    private static final float MAX_ZOOM = 4f;

    private Style focusStyle = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    /**
     * Frame bounds in view coordinates; empty until the first fit, which onDraw and getCropBitmap
     * both check.
     */
    private final RectF focusRect = new RectF();
    /**
     * Outline of the frame, rectangle or circle, used both for dimming and for the border.
     */
    private final Path focusPath = new Path();
    /**
     * Drawable-to-view mapping. Every change is pushed with setImageMatrix, so what is drawn and
     * what is cropped always match.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Smallest scale at which the picture covers the frame; zoom never goes below it.
     */
    private float baseScale = 1f;
    private float lastX, lastY;
    /**
     * Set before the save thread starts and cleared on the main thread when it ends; while set, it
     * blocks overlapping saves.
     */
    private boolean saving;
    private OnBitmapSaveCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xAAFFFFFF);
        // A 2 dp border, converted to pixels with the screen density.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the point between the fingers.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Each frame setter refits at once, which resets any pan or zoom.
     */
    public void setFocusStyle(Style style) {
        focusStyle = style;
        fitImage();
    }

    public void setFocusWidth(int width) {
        focusWidth = width;
        fitImage();
    }

    public void setFocusHeight(int height) {
        focusHeight = height;
        fitImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first fit usually happens here, because getWidth() is 0 before layout.
        fitImage();
    }

    /**
     * Centres the frame (at most the view's size) and scales the picture so it just covers it.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // the super constructor may set a drawable before this class's fields exist
        if (imageMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // Example: a 1080x1920 view with a 240x240 frame gives the rect (420, 840, 660, 1080),
        // while a 1200-wide frame in that view shrinks to 1080.
        float fw = Math.min(focusWidth, getWidth());
        float fh = Math.min(focusHeight, getHeight());
        focusRect.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        focusPath.reset();
        if (focusStyle == Style.CIRCLE) {
            // The circle's diameter is the frame's shorter side.
            focusPath.addCircle(focusRect.centerX(), focusRect.centerY(), Math.min(fw, fh) / 2, Path.Direction.CW);
        } else {
            focusPath.addRect(focusRect, Path.Direction.CW);
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1000x500 picture in a 240x240 frame gives max(0.24, 0.48) = 0.48, so it shows
        // at 480x240 and hangs 120 past each side.
        baseScale = Math.max(fw / dw, fh / dh);
        imageMatrix.setScale(baseScale, baseScale);
        imageMatrix.postTranslate(focusRect.centerX() - dw * baseScale / 2, focusRect.centerY() - dh * baseScale / 2);
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the picture's current bounds in view coordinates; callers must make sure a drawable
     * is set.
     */
    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    private void zoom(float factor, float px, float py) {
        if (getDrawable() == null) {
            return;
        }
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Clamps the factor so the total scale stays between baseScale and baseScale x MAX_ZOOM.
        // Example: with baseScale 0.5 and a current scale of 1.0, factors from 0.5 to 2.0 are
        // allowed, and a pinch of 0.3 is raised to 0.5.
        factor = Math.max(baseScale / scale, Math.min(factor, baseScale * MAX_ZOOM / scale));
        imageMatrix.postScale(factor, factor, px, py);
        // Zooming out around an off-centre point can pull an edge into the frame, so the picture
        // is pushed back.
        keepFocusCovered();
    }

    /** Moves the picture back so no edge of it lies inside the frame. */
    private void keepFocusCovered() {
        RectF img = imageRect();
        float dx = 0, dy = 0;
        // The scale never drops below baseScale, so the picture is at least as wide as the frame
        // and only one side can need moving; the same holds for height.
        if (img.left > focusRect.left) dx = focusRect.left - img.left;
        else if (img.right < focusRect.right) dx = focusRect.right - img.right;
        if (img.top > focusRect.top) dy = focusRect.top - img.top;
        else if (img.bottom < focusRect.bottom) dy = focusRect.bottom - img.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // Every event goes to the scale detector first so it can track pinches.
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // follow the finger that stays down
                int other = index == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with a single finger and no pinch running, so a pinch does not also
                // drag the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFocusCovered();
                }
                // Updated even during a pinch, so the next one-finger move starts from here and
                // does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || focusRect.isEmpty()) {
            return;
        }
        canvas.save();
        // Clips the frame out before painting, so only the area outside it is dimmed.
        canvas.clipPath(focusPath, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        // Drawn after restore, so the border is not clipped away.
        canvas.drawPath(focusPath, borderPaint);
    }

    /**
     * The part of the picture inside the frame, scaled to expectWidth x expectHeight (the frame's
     * own size when either is 0 or less); round with clear corners when circle is set.
     */
    public Bitmap getCropBitmap(int expectWidth, int expectHeight, boolean circle) {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || focusRect.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) d).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse maps the frame from view coordinates back to drawable coordinates.
        imageMatrix.invert(inverse);
        RectF area = new RectF(focusRect);
        inverse.mapRect(area);
        // drawable units to bitmap pixels (the drawable may be density-scaled)
        float sx = source.getWidth() / (float) d.getIntrinsicWidth();
        float sy = source.getHeight() / (float) d.getIntrinsicHeight();
        // Rounded, then kept inside the bitmap; width and height are at least 1, so createBitmap
        // never gets an empty area. Example: a frame area 240 drawable units wide with sx 2 crops
        // 480 pixels.
        int left = Math.max(0, Math.round(area.left * sx));
        int top = Math.max(0, Math.round(area.top * sy));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(area.width() * sx)));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(area.height() * sy)));
        Bitmap crop = Bitmap.createBitmap(source, left, top, width, height);
        // Otherwise the result keeps the cropped area's size in bitmap pixels.
        if (expectWidth > 0 && expectHeight > 0) {
            crop = Bitmap.createScaledBitmap(crop, expectWidth, expectHeight, true);
        }
        if (!circle) {
            return crop;
        }
        // The circle's diameter is the shorter side; pixels outside it stay transparent in the
        // ARGB_8888 bitmap.
        Bitmap round = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(crop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(crop.getWidth() / 2f, crop.getHeight() / 2f, Math.min(crop.getWidth(), crop.getHeight()) / 2f, paint);
        return round;
    }

    /**
     * Writes the crop to file (PNG when circle, else JPEG) off the main thread and reports on it.
     * A second call while saving is ignored.
     */
    public void cropAndSave(final File file, int expectWidth, int expectHeight, final boolean circle) {
        // Another call while a save is running returns at once, and nothing is reported for it.
        if (saving) {
            return;
        }
        // Cropped on the calling thread because it reads the view's matrix and drawable; only the
        // file write runs on the worker.
        final Bitmap bitmap = getCropBitmap(expectWidth, expectHeight, circle);
        // Set even when bitmap is null; the worker then reports a failure, and the flag is cleared
        // the same way.
        saving = true;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                if (bitmap != null) {
                    // Creates the target's directories first; the file must have a parent.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Quality 90 applies to JPEG, while PNG is lossless and ignores it. An
                        // exception while writing counts as a failure.
                        saved = bitmap.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (Exception e) {
                        saved = false;
                    }
                }
                final boolean ok = saved;
                // Results are delivered on the main thread, the same thread where saving was set.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener runs, so the listener can start another
                        // save.
                        saving = false;
                        if (listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.onCropComplete(file);
                        } else {
                            listener.onCropFailed(file);
                        }
                    }
                });
            }
        }).start();
    }

    /** The bitmap turned clockwise by degrees (itself when that is a whole turn). */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // 0, 360 or -720 return the same bitmap, while 90 gives a new bitmap with width and height
        // swapped.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
