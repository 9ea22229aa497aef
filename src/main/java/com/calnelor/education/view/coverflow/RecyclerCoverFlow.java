/*
 * Installs one CoverFlowLayoutManger for its whole life and forwards the interval, selection and
 * listener to it. It also overrides the drawing order so that the child the manager finds nearest
 * the centre is drawn last.
 */
package com.calnelor.education.view.coverflow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView showing its cards as a cover flow (CoverFlowLayoutManger): the centred card is
 * drawn on top of its neighbours, then the others by their distance from the centre.
 */
public class RecyclerCoverFlow extends RecyclerView {

    private final CoverFlowLayoutManger layoutManger = new CoverFlowLayoutManger();

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(layoutManger);
        // Without this, getChildDrawingOrder is never called.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setIntervalRatio(float intervalRatio) {
        layoutManger.setIntervalRatio(intervalRatio);
    }

    public CoverFlowLayoutManger getCoverFlowLayout() {
        return layoutManger;
    }

    public int getSelectedPosition() {
        return layoutManger.getSelectedPosition();
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnItemSelectedListener listener) {
        layoutManger.setOnItemSelectedListener(listener);
    }

    /** Children farther from the centre first; the centre one last, so it lies on top (and gets the touches). */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Traced with 5 children and centre 2: i = 0..4 gives 0, 1, 4, 3, 2, each child once.
        int centre = layoutManger.centreChildIndex();
        if (i == childCount - 1) {
            return centre;
        }
        // Left of the centre in order, then right of it from the far end inwards.
        if (i < centre) {
            return i;
        }
        // E.g. centre 0 with 5 children: i = 0..3 gives 4, 3, 2, 1, and i = 4 gives 0.
        return childCount - 1 - (i - centre);
    }
}
