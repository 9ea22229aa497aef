/*
 * Binds each CardsData to a ThumbHolder, loading a rounded image resized on the server and showing
 * either an arrow or a badge depending on the card count.
 */
package com.calnelor.education.mine.adapter;

import android.text.TextUtils;
import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.adapter.ThumbHolder;

import java.util.List;

public class ActiveCardsAdapter extends BaseAdapter<CardsData, ThumbHolder> {

    public ActiveCardsAdapter(List<CardsData> cardsData) {
        super(cardsData);
    }

    @Override
    public ThumbHolder createDelegate(int viewType) {
        return new ThumbHolder();
    }

    @Override
    public void bindItem(ThumbHolder holder, CardsData cardsData, int position) {
        // The query asks the image host for a width equal to 46dp in pixels, and the corners are
        // rounded by 6dp.
        ImageLoader.loadRounded(context, cardsData.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(46.0F),
                holder.icon, CommonUtils.dp2px(6.0F));

        // A count that is "0", empty or null shows the arrow; any other string, even "00", shows
        // the badge.
        if("0".equals(cardsData.num) || TextUtils.isEmpty(cardsData.num)){
            holder.arrow.setVisibility(View.VISIBLE);
            holder.badge.setVisibility(View.GONE);
        }else{
            holder.arrow.setVisibility(View.GONE);
            holder.badge.setVisibility(View.VISIBLE);
        }
    }
}
