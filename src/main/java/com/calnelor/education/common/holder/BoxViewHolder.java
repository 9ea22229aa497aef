/*
 * Caches the single SKU text view of a shop row, looked up once in bindView; the same layout
 * serves every view type.
 */
package com.calnelor.education.common.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One row of the shop lists (layout item_box_sku); the fields are null until bindView. */
public class BoxViewHolder extends LayoutDelegate {
    public TextView textView;

    @Override
    public void bindView() {
        // Null if the inflated layout lacks tv_sku.
        textView = itemView.findViewById(R.id.tv_sku);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_box_sku;
    }
}
