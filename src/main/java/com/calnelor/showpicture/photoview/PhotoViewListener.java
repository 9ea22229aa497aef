/*
 * Two callback interfaces grouped in one type; PhotoViewAttacher calls at most one of them for
 * each confirmed single tap.
 */
package com.calnelor.showpicture.photoview;

import android.view.View;

/**
 * The taps PhotoViewAttacher reports: on the picture, or beside it.
 */
public interface PhotoViewListener {

    interface OnViewTapListener {
        /** x and y in view pixels. */
        void onViewTap(View view, float x, float y);
    }

    interface OutsideTapListener {
        void onOutsideTap(View view, float x, float y);
    }
}
