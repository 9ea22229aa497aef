/*
 * Looks up a video section item's views once in bindView and keeps them in public fields; the
 * adapter then sets their content and visibility.
 */
package com.calnelor.education.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One video section of VideoModuleAdapter: cover, name, free tag, studied mark and buy icon. */
public class VideoSectionHolder extends LayoutDelegate {
    public ImageView coverImage;
    public TextView nameText;
    public View freeTag;
    public View statusView;
    public ImageView statusIcon;
    public View buyView;
    public View rootView;

    @Override
    public void bindView() {
        // rootView is the item's whole view, not a child found by id.
        rootView = itemView;
        coverImage = itemView.findViewById(R.id.section_cover);
        nameText = itemView.findViewById(R.id.section_title);
        freeTag = itemView.findViewById(R.id.section_free);
        statusView = itemView.findViewById(R.id.section_status);
        statusIcon = itemView.findViewById(R.id.section_status_icon);
        buyView = itemView.findViewById(R.id.section_buy);
    }

    @Override
    public int getLayoutResId(int viewType) {
        // viewType is ignored, so all sections share one layout.
        return R.layout.item_video_section;
    }
}
