/*
 * Binds study-week cards to the same CardItemHolder as SmallCardsAdapter, with a category icon
 * chosen by type and rarity, the name, a remote image rounded by 5dp and a count label.
 */
package com.calnelor.education.mine.adapter;

import android.text.TextUtils;
import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.adapter.CardItemHolder;
import com.calnelor.education.util.CardResources;

import java.util.List;

/**
 * 学周的卡片
 */

public class StudyWeekCardsAdapter extends BaseAdapter<CardsData, CardItemHolder> {

    public StudyWeekCardsAdapter(List<CardsData> data) {
        super(data);
    }

    @Override
    public CardItemHolder createDelegate(int viewType) {
        return new CardItemHolder();
    }

    /**
     * Unlike SmallCardsAdapter, this method never sets the container's layer paint, so cards keep
     * full color whatever their count.
     */
    @Override
    public void bindItem(CardItemHolder holder, CardsData item, int position) {
        //显示卡片大类
        int resourceId = CardResources.getCardIconRes(item.type,item.rare);
        holder.icon.setImageResource(resourceId);

        holder.title.setText(item.name);

        //显示卡片图片
        ImageLoader.loadRoundedCorners(context, item.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(80.0F),
                holder.badge, CommonUtils.dp2px(5f),true,true,false,false);

        //显示数量标签
        if("0".equals(item.num) || TextUtils.isEmpty(item.num)){
            // A count of "0", empty or null hides the label; otherwise the raw string is shown as
            // given, so "3" displays as 3.
            holder.subtitle.setVisibility(View.GONE);
        }else{
            holder.subtitle.setText(item.num);
            holder.subtitle.setVisibility(View.VISIBLE);
        }
    }
}
