/*
 * A vertical LinearLayoutManager that, after each scroll, scales every attached child by its
 * distance from the middle of the list. A child at the center is drawn at full size, and the size
 * shrinks linearly to 0.75 at zoomRange from the center, then stays there.
 */
package com.calnelor.education.osmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 中间大两边小的layout manager
 */
public class ZoomCenterLayoutManager extends LinearLayoutManager {
    /**
     * The amount removed from full scale at the edge of the zoom range, giving a minimum scale of
     * 0.75.
     */
    private float shrinkRatio = 1f - 0.75f;
    /**
     * The zoom range as a fraction of half the list height.
     */
    private float zoomRangeRatio = 0.9f;

    public ZoomCenterLayoutManager(Context context) {
        super(context);
    }

    public ZoomCenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // getHeight() / 2 is integer division, done before the result becomes a float.
        float midpoint = getHeight() / 2;
        float zoomRange = zoomRangeRatio * midpoint;
        float maxScale = 1f;
        float minScale = maxScale - shrinkRatio;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                float childMidpoint = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2f;
                float distance = Math.min(zoomRange, Math.abs(midpoint - childMidpoint));
                // This interpolates linearly from 1 at distance 0 down to 0.75 at zoomRange. With
                // a height of 1000, the midpoint is 500 and zoomRange is 450; a child 225 away
                // gets -0.25 * 225 / 450 + 1 = 0.875.
                float scale = (minScale - maxScale) * (distance - 0) / (zoomRange - 0) + maxScale;
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
        // The scroll amount from the superclass is returned unchanged, so the scaling has no
        // effect on scrolling itself.
        return scrolled;
    }
}
