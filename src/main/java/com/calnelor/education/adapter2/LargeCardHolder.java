/*
 * Binds the large card layout's title, type and icon views and sizes the item from the container
 * width given at construction. The card's size therefore follows its container rather than the
 * layout file.
 */
package com.calnelor.education.adapter2;

import android.view.ViewGroup;

import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;

public class LargeCardHolder extends CardHolder {

    private int containerWidth;

    public LargeCardHolder(int width) {
        this.containerWidth = width;
    }

    @Override
    public void bindView() {
        titleView = itemView.findViewById(R.id.tv_title_name);
        subtitleView = itemView.findViewById(R.id.tv_card_type);
        coverView = itemView.findViewById(R.id.iv_card_icon);

        // The card keeps a 120:206 width-to-height ratio on the width left after a 5dp margin.
        // With a 211px container at 1px per dp, actualWidth is 206, so the card is 120px wide and
        // 206px tall.
        int actualWidth = containerWidth - CommonUtils.dp2px(5);
        int cardWidth = actualWidth * 120 / 206;
        int cardHeight = actualWidth;

        // Relies on itemView already having layout params; they are changed in place and set back
        // so the new size takes effect.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        params.width = cardWidth;
        params.height = cardHeight;
        itemView.setLayoutParams(params);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.adapter_card_large;
    }

}
