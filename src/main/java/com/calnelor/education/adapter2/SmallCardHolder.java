package com.calnelor.education.adapter2;

import android.view.ViewGroup;

import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;

public class SmallCardHolder extends CardHolder {

   private final int containerWidth;


    public SmallCardHolder(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    @Override
    public void bindView() {
        titleView = itemView.findViewById(R.id.tv_title_name);
        subtitleView = itemView.findViewById(R.id.tv_card_type);
        coverView = itemView.findViewById(R.id.iv_card_icon);

        // Two cards fit per column of the horizontal grid after a 10dp gutter. With 410px and a
        // 10px gutter, height is 200 and width is 200*120/98 = 244 (truncated).
        int cardHeight = (containerWidth - CommonUtils.dp2px(10)) / 2;
        int cardWidth = cardHeight * 120 / 98;

        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        params.width = cardWidth;
        params.height = cardHeight;
        itemView.setLayoutParams(params);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.adapter_card_small;
    }
}
