/*
 * Binds each CardsData to an ImageTextHolder: a category icon chosen by type and rarity, the name,
 * a server-resized rounded image, and a badge or an arrow depending on the count.
 */
package com.calnelor.education.mine.adapter;

import android.text.TextUtils;
import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.adapter.ImageTextHolder;
import com.calnelor.education.util.CardResources;

import java.util.List;

public class GoodsExchangeAdapter extends BaseAdapter<CardsData, ImageTextHolder> {
    public GoodsExchangeAdapter(List<CardsData> data) {
        super(data);
    }

    @Override
    public ImageTextHolder createDelegate(int viewType) {
        return new ImageTextHolder();
    }

    @Override
    public void bindItem(ImageTextHolder holder, CardsData item, int position) {
        // The thumb icon comes from a local resource chosen by type and rare, separate from the
        // remote image loaded below.
        int resourceId = CardResources.getCardIconRes(item.type,item.rare);
        holder.thumb.setImageResource(resourceId);
        holder.label.setText(item.name);

        ImageLoader.loadRounded(context, item.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(46.0F),
                holder.icon, CommonUtils.dp2px(6.0F));

        // Same count test as ActiveCardsAdapter: "0", empty or null hides the badge and shows the
        // arrow, and any other string shows the badge.
        if("0".equals(item.num) || TextUtils.isEmpty(item.num)){
            holder.badge.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }else{
            holder.badge.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
        }
    }
}
