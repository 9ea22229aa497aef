/*
 * Caches the views of one activity row, found once in bindView, so the adapter fills them without
 * searching; every view type uses actives_item.
 */
package com.calnelor.education.main.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One activity row of ActivesAdapter: cover, title, end date and status badge. */
public class ActivesViewHolder extends LayoutDelegate {

    public ImageView coverImage;
    public TextView titleText;
    public TextView dateText;
    public TextView statusText;

    @Override
    public void bindView() {
        // Lookups return null for ids missing from the layout.
        coverImage = itemView.findViewById(R.id.actives_cover);
        titleText = itemView.findViewById(R.id.actives_title);
        dateText = itemView.findViewById(R.id.actives_date);
        statusText = itemView.findViewById(R.id.actives_status);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.actives_item;
    }
}
