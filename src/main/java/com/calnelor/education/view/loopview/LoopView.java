/*
 * Keeps one float, position, in item units, and draws each item at centreY plus (index − position)
 * × itemHeight; dragging, flinging and settling only change position and redraw. A drag moves
 * position directly. On finger up or a fling, a ValueAnimator settles it on a whole index, and
 * only a settle that ends without being cancelled stores selectedIndex and calls the listener.
 */
package com.calnelor.education.view.loopview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker of text items: the middle row, between two divider lines, is the
 * selection. Drag or fling to turn it; when it settles, the listener hears the new index.
 */
public class LoopView extends View {

    /**
     * Five rows set the wanted height and, with a spare row on each side, the range that is drawn.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * 2.2 times the 16 sp text size: at a scaled density of 3 the text is 48 px, a row 105.6 px,
     * and the wanted height 528 px plus padding.
     */
    private final float itemHeight;

    private OnItemSelectedListener listener;
    private ValueAnimator settleAnimator;
    /** The scroll position in items: 2.0 puts item 2 in the middle row. */
    private float position;
    /**
     * Index of the last settle that finished, or the one given by the setters; position may differ
     * from it while the wheel turns.
     */
    private int selectedIndex;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.BLACK);
        outerPaint.setTextSize(textSize * 0.9f);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.GRAY);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger down stops a settle in flight. Returning true makes onTouchEvent claim
                // ACTION_DOWN, which the view needs in order to get the rest of the gesture.
                cancelSettle();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises position and brings
                // later items up. A drag of one itemHeight moves exactly one item, clamped to the
                // list.
                position = clamp(position + distanceY / itemHeight);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // About a third of a second of the fling's speed, in items.
                settleTo(Math.round(clamp(position - velocityY / itemHeight / 3f)));
                return true;
            }
        });
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The old index is kept when it still fits, else clamped, and an empty list gives 0. The
        // listener is not called.
        selectedIndex = Math.round(clamp(selectedIndex));
        position = selectedIndex;
        requestLayout();
        invalidate();
    }

    /** The index shown in the middle before the user turns the wheel. */
    public void setInitPosition(int initPosition) {
        // A negative value becomes 0. Before setItems the value is kept unclamped and setItems
        // clamps it later, so the two can be called in either order.
        selectedIndex = Math.max(0, initPosition);
        position = items.isEmpty() ? selectedIndex : clamp(selectedIndex);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setOuterTextColor(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        // One extra row on each side covers partly shown rows: position 2.3 draws items 0 to 6,
        // and rows outside the view are clipped.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            float offset = i - position;
            float y = centerY + offset * itemHeight;
            Paint paint = Math.abs(offset) < 0.5f ? centerPaint : outerPaint;
            // Ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling has already started its settle and the check below
        // leaves it alone; a plain release snaps to the nearest index.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && settleAnimator == null) {
            settleTo(Math.round(position));
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void settleTo(int index) {
        cancelSettle();
        settleAnimator = ValueAnimator.ofFloat(position, index);
        settleAnimator.setDuration(250);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also calls onAnimationEnd, so this flag keeps a replaced or stopped
                // settle from reporting.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                // An empty list has no item to report. A settle on the same index as before still
                // calls the listener.
                if (cancelled || items.isEmpty()) {
                    return;
                }
                position = index;
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(value, Math.max(0, items.size() - 1)));
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSettle();
        super.onDetachedFromWindow();
    }
}
