/*
 * Layout delegate for a text row. It has a title, icon, secondary label, right-hand value and a
 * divider. getLayoutResId gives one layout for all view types, and bindView fills the public
 * fields from itemView.
 */
package com.calnelor.education.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class TextItemHolder extends LayoutDelegate {

    public TextView title;
    public ImageView icon;
    public TextView subtitle;
    public TextView value;
    /**
     * This is typed as a plain View because callers only show or hide the divider line.
     */
    public View divider;

    @Override
    public void bindView() {
        title = itemView.findViewById(R.id.cell_label);
        icon = itemView.findViewById(R.id.cell_icon);
        subtitle = itemView.findViewById(R.id.cell_sub_label);
        value = itemView.findViewById(R.id.cell_value);
        divider = itemView.findViewById(R.id.divider);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.text_item_layout;
    }
}
