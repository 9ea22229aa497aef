/*
 * Caches the image view of one goods banner page, found once in bindView; every view type uses the
 * same layout.
 */
package com.calnelor.education.common.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One row of the shop lists (layout item_goods_banner); the fields are null until bindView. */
public class GoodsDetailBannerHolder extends LayoutDelegate {
    public ImageView imageView;

    @Override
    public void bindView() {
        // Null if the inflated layout lacks iv_banner_image.
        imageView = itemView.findViewById(R.id.iv_banner_image);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_goods_banner;
    }
}
