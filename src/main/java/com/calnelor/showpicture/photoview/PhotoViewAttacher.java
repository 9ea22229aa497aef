/*
 * Keeps three matrices: the base fit computed from the drawable and the view size, the user's zoom
 * and pan, and their product, which is what the view draws with. Touch events go to a pinch
 * detector, then a gesture detector, then a hand-written drag handler. Every change passes through
 * applyMatrix, which pushes the picture back inside the view before drawing. A change in layout
 * size refits the base, and a pre-draw check refits whenever the view's drawable is not the one
 * last fitted. cleanup removes the three listeners the constructor registers.
 */
package com.calnelor.showpicture.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Zoom for an ImageView: pinch between 1x and MAX_SCALE, double tap steps 1x -> MID_SCALE ->
 * MAX_SCALE -> 1x, drag moves a zoomed picture (the pager swipes once an edge is reached), a
 * single tap is reported as a view tap (on the picture) or an outside tap (beside it).
 * The picture's base fit follows setScaleType; a long image is fitted to the width, top first.
 * The view is switched to ScaleType.MATRIX; the base fit is redone when the drawable or the
 * view's size changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
        ViewTreeObserver.OnPreDrawListener {

    public static final float MID_SCALE = 2f;
    public static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    /**
     * The fit at 1x, in view pixels; fitBase rebuilds it from the drawable's intrinsic size and
     * the view size inside its padding.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after the base; its x scale is the value getScale reports.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * baseMatrix followed by suppMatrix; this is the matrix handed to the view and used to map the
     * display rectangle.
     */
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean longImage;
    /**
     * The drawable fitBase last saw; onPreDraw compares it by identity to detect a new drawable.
     */
    private Drawable fittedDrawable;
    /**
     * The last pointer position, used to turn MOVE events into drag deltas.
     */
    private float lastX, lastY;
    private PhotoViewListener.OnViewTapListener viewTapListener;
    private PhotoViewListener.OutsideTapListener outsideTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // MATRIX is needed for setImageMatrix to take effect; the requested fit is kept only in
        // the scaleType field.
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.getViewTreeObserver().addOnPreDrawListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Double tap cycles the zoom: below 2 goes to 2, below 4 goes to 4, anything else
                // goes back to 1. So 1.5 becomes 2, 3 becomes 4, and 4 becomes 1.
                float next = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : 1f;
                setScale(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the step so that scale times factor stays within 1..MAX_SCALE. At scale
                // 3, a factor of 2 becomes 4/3, giving 4; at scale 1.2, a factor of 0.5 becomes
                // 1/1.2, giving 1.
                factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // If the view has no size yet, fitBase only resets the base and records the drawable;
        // onLayoutChange refits once a size arrives.
        update();
    }

    public void setOnViewTapListener(PhotoViewListener.OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnOutsideTapListener(PhotoViewListener.OutsideTapListener listener) {
        outsideTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** How the picture fits the view at 1x: FIT_CENTER (default), CENTER_CROP, CENTER_INSIDE, CENTER or FIT_XY. */
    public void setScaleType(ScaleType type) {
        // MATRIX is refused because the view itself must stay on MATRIX here; an unchanged type
        // skips the refit, which would also drop the zoom.
        if (type != ScaleType.MATRIX && type != scaleType) {
            scaleType = type;
            update();
        }
    }

    /**
     * Only records the flag: unlike fitLongImage it does not refit, so it takes effect at the next
     * update, size change or drawable change.
     */
    public void setLongImage(boolean longImage) {
        this.longImage = longImage;
    }

    /** Shows a long picture at the view's width, from its top. */
    public void fitLongImage() {
        longImage = true;
        update();
    }

    /** The zoom relative to the base fit (1 = not zoomed). */
    public float getScale() {
        // Reading MSCALE_X alone is enough, because suppMatrix only ever receives uniform
        // postScale and postTranslate calls or a reset.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale (clamped to 1..MAX_SCALE) around the view point (px, py). */
    public void setScale(float scale, float px, float py) {
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        // Turns the absolute target into a relative step: going from 2 to 4 is a step of 2,
        // applied around the tap point.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, px, py);
        applyMatrix();
    }

    /** Refits the picture to the view and drops any zoom. */
    public void update() {
        // suppMatrix must be identity before fitBase calls applyMatrix, so the bounding pass works
        // on the bare fit.
        suppMatrix.reset();
        fitBase();
    }

    /** Detaches from the view. */
    public void cleanup() {
        // The view's scale type stays MATRIX after detaching.
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
        viewTapListener = null;
        outsideTapListener = null;
        longClickListener = null;
    }

    /** The picture's rectangle on the view as drawn now, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through drawMatrix, so the result includes both the
        // fit and the zoom.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        // A tap beside the picture goes to the outside listener only when one is set. Otherwise,
        // and for taps on the picture or when there is no picture, the view-tap listener gets it,
        // if one is set.
        if (rect != null && !rect.contains(x, y) && outsideTapListener != null) {
            outsideTapListener.onOutsideTap(imageView, x, y);
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    private void fitBase() {
        Drawable d = imageView.getDrawable();
        fittedDrawable = d;
        // Fitting uses only the area inside the padding.
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // Without a drawable, a sized view or an intrinsic size, the base stays identity, but
        // applyMatrix still runs so the view gets the current matrix.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (longImage) {
            // A long image uses the width ratio on both axes with no translation, so its top
            // starts at the view's top. For example, a 500x3000 picture in a 1000-wide view is
            // scaled 2x to 1000x6000.
            baseMatrix.setScale(vw / dw, vw / dw);
        } else if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY stretches each axis on its own and needs no centring.
            baseMatrix.setScale(vw / dw, vh / dh);
        } else {
            float scale;
            if (scaleType == ScaleType.CENTER) {
                scale = 1f;
            } else if (scaleType == ScaleType.CENTER_CROP) {
                // CENTER_CROP fills the view: 200x100 in 400x400 takes max(2, 4) = 4 and overflows
                // sideways.
                scale = Math.max(vw / dw, vh / dh);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                // CENTER_INSIDE never enlarges: it takes the smaller of 1 and the fit ratio.
                scale = Math.min(1f, Math.min(vw / dw, vh / dh));
            } else {
                scale = Math.min(vw / dw, vh / dh);
            }
            baseMatrix.setScale(scale, scale);
            // Centres the scaled picture: 200x100 at scale 2 in a 400x400 view gets the offset (0,
            // 100).
            baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        }
        applyMatrix();
    }

    /** Keeps the picture on the view (centred where it is smaller), then draws it. */
    private void applyMatrix() {
        // First composes base and zoom only to measure where the picture would land.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        // The correction is stored in suppMatrix, so a drag past an edge is undone for good, and
        // the product is then recomputed for drawing. Before the view has a width, nothing is
        // bounded.
        if (rect != null && imageView.getWidth() > 0) {
            float dx = bound(rect.left, rect.right, imageView.getWidth());
            float dy = bound(rect.top, rect.bottom, imageView.getHeight());
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float bound(float start, float end, float size) {
        // A picture no larger than the view on this axis is moved to the centre: 100..300 in 600
        // returns (600-200)/2-100 = 100.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // A picture larger than the view is handled per edge: a gap at the start pulls it back to
        // 0, a gap at the end pushes it out to the end, and if it already covers the view it
        // stays.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed, so it passes on to other handlers.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The scale detector sees each event first, so isInProgress below already reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = imageView.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (parent != null) {
                    // The parent is kept from intercepting only when the picture is zoomed or
                    // long; a normal picture at 1x lets the pager swipe.
                    parent.requestDisallowInterceptTouchEvent(getScale() > 1f || longImage);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking switches to the other of the first two pointers,
                // so the next MOVE does not jump by the distance between the fingers.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress; lastX and lastY are
                // refreshed on every MOVE anyway, so a drag that follows a pinch does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    RectF before = getDisplayRect();
                    suppMatrix.postTranslate(dx, event.getY() - lastY);
                    applyMatrix();
                    RectF after = getDisplayRect();
                    // nothing moved sideways: at an edge, let the pager take the swipe
                    if (parent != null && dx != 0 && Math.abs(after.left - before.left) < 0.5f) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits; a view that moves without resizing is left
        // alone. fitBase keeps suppMatrix, so the current zoom is reapplied over the new base.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            fitBase();
        }
    }

    @Override
    public boolean onPreDraw() {
        // a drawable set straight on the view (setImageBitmap) is fitted before it is drawn
        if (imageView.getDrawable() != fittedDrawable) {
            update();
        }
        // Returns true so the draw always goes ahead, now with the refitted matrix.
        return true;
    }
}
