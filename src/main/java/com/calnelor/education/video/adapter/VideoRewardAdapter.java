/*
 * Shows reward cards in a list. Each row gets the card's type name as its title and the card image
 * loaded with rounded corners. VideoRewardView creates this adapter from a reward response.
 */
package com.calnelor.education.video.adapter;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.holder.MoreItemHolder;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.util.CardResources;

import java.util.List;

/**
 * 奖励卡片adapter
 */
public class VideoRewardAdapter extends BaseAdapter<CardsData, MoreItemHolder> {

    public VideoRewardAdapter(List<CardsData> items) {
        super(items);
    }

    @Override
    public MoreItemHolder createDelegate(int viewType) {
        return new MoreItemHolder();
    }

    @Override
    public void bindViewHolder(MoreItemHolder holder, CardsData d, int position) {
        // Unlike the section adapters there is no null check on d, so every item in the list must
        // be non-null.
        holder.titleView.setText(CardResources.getCardTypeName(d.type));
        // Adds a resize query to the image path asking for a width equal to 50 dp in pixels. At a
        // density of 3 that is 150. This matches the icon size so a smaller image is downloaded.
        String url = d.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(50.0F);
        ImageLoader.loadRounded(
                context,
                url,
                holder.iconView,
                CommonUtils.dp2px(5.0F)
        );
    }
}
