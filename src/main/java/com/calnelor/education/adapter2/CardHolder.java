/*
 * Shared base for card holders, holding cover, title and subtitle views that subclasses' bindView
 * fills.
 */
package com.calnelor.education.adapter2;

import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;

public abstract class CardHolder extends LayoutDelegate {

    public ImageView coverView;
    public TextView titleView;
    public TextView subtitleView;
}
