/*
 * Layout delegate for a thumbnail cell with only icon, badge and arrow image views, bound from
 * itemView. The same layout is used for every viewType.
 */
package com.calnelor.education.adapter;

import android.widget.ImageView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class ThumbHolder extends LayoutDelegate {

    public ImageView icon;
    public ImageView badge;
    public ImageView arrow;

    @Override
    public void bindView() {
        badge = itemView.findViewById(R.id.cell_badge);
        icon = itemView.findViewById(R.id.cell_icon);
        arrow = itemView.findViewById(R.id.cell_arrow);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.cell_image_thumb_layout;
    }
}
