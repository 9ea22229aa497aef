/*
 * Finds a banner item's views once and keeps them in public fields for the adapter to fill.
 */
package com.calnelor.education.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One banner of VideoModuleAdapter: its picture. */
public class BannerHolder extends LayoutDelegate {
    public ImageView coverImage;
    public View rootView;

    @Override
    public void bindView() {
        rootView = itemView;
        coverImage = itemView.findViewById(R.id.banner_cover);
    }

    @Override
    public int getLayoutResId(int viewType) {
        // viewType is ignored, so every banner inflates the same layout.
        return R.layout.item_video_banner;
    }
}
