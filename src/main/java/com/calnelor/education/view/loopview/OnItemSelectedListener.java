/*
 * A one-method callback; implementations receive a single int index on each call.
 */
package com.calnelor.education.view.loopview;

/**
 * Told the index of the item that settles in the middle of a LoopView after a drag or fling.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
