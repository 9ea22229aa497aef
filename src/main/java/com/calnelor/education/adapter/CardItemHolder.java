/*
 * Layout delegate for a card cell. getLayoutResId returns the same card layout for any viewType,
 * and bindView looks up five views inside itemView so an adapter can fill the public fields.
 * bindView can only find them once itemView holds that layout.
 */
package com.calnelor.education.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class CardItemHolder extends LayoutDelegate {

    public ImageView icon;
    public ImageView badge;
    public TextView title;
    public TextView subtitle;
    public ConstraintLayout container;

    @Override
    public void bindView() {
        // The field names differ from the ids. icon holds the cell_cover view and badge holds the
        // cell_icon view.
        icon = itemView.findViewById(R.id.cell_cover);
        badge = itemView.findViewById(R.id.cell_icon);
        title = itemView.findViewById(R.id.cell_label);
        subtitle = itemView.findViewById(R.id.cell_desc);
        container = itemView.findViewById(R.id.card_container);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.cell_card_item_layout;
    }
}
