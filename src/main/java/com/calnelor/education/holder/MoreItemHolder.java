/*
 * Binds a title text and an icon from the section_more_item layout, which getLayoutResId returns
 * for every layout type. The caller sets their content through the public fields.
 */
package com.calnelor.education.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class MoreItemHolder extends LayoutDelegate {
    public TextView titleView;
    public ImageView iconView;

    @Override
    public void bindView() {
        titleView = itemView.findViewById(R.id.section_name);
        iconView  = itemView.findViewById(R.id.section_play_icon);
    }

    @Override
    public int getLayoutResId(int layoutType) {
        return R.layout.section_more_item;
    }
}
