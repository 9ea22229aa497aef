/*
 * Carries one row's view and context for BaseAdapter; a subclass picks the layout for each view
 * type and finds its child views in bindView.
 */
package com.calnelor.baselib.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row's views: BaseAdapter inflates getLayoutResId, sets itemView and context, then calls
 * bindView once so the holder can look up its views.
 */
public abstract class LayoutDelegate {

    public View itemView;
    public Context context;

    public abstract void bindView();

    public abstract int getLayoutResId(int viewType);
}
