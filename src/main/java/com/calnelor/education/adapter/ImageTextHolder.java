/*
 * Layout delegate for an image-and-text row. getLayoutResId returns the same layout for every
 * viewType. bindView stores the thumbnail, icon, label, badge and arrow views from itemView in
 * public fields for the adapter to fill.
 */
package com.calnelor.education.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class ImageTextHolder extends LayoutDelegate {

    public ImageView thumb;
    public TextView label;
    public ImageView icon;
    public ImageView badge;
    public ImageView arrow;

    @Override
    public void bindView() {
        thumb = itemView.findViewById(R.id.cell_thumb);
        icon = itemView.findViewById(R.id.cell_icon);
        label = itemView.findViewById(R.id.cell_label);
        badge = itemView.findViewById(R.id.cell_badge);
        arrow = itemView.findViewById(R.id.cell_arrow);
    }

    @Override
    public int getLayoutResId(int viewType) {
        // The row shares no layout with the other delegates here. Ids missing from this layout
        // leave their fields null.
        return R.layout.mine_rule_item;
    }
}
