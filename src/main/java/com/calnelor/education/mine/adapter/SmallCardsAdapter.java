/*
 * Binds album cards to CardItemHolder cells with a category icon chosen by type and rarity, the
 * name, a count label and a remote image rounded by 15dp. Cards whose count is "0", empty or null
 * lose the label and are drawn in grayscale through the container's layer paint.
 */
package com.calnelor.education.mine.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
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
 * 卡册的卡片
 */
public class SmallCardsAdapter extends BaseAdapter<CardsData,CardItemHolder> {

    public SmallCardsAdapter(List<CardsData> data) {
        super(data);
    }

    @Override
    public CardItemHolder createDelegate(int viewType) {
        return new CardItemHolder();
    }

    @Override
    public void bindItem(CardItemHolder holder, CardsData item, int position) {
        int resourceId = CardResources.getCardIconRes(item.type,item.rare);
        holder.icon.setImageResource(resourceId);
        holder.title.setText(item.name);

        //显示卡片数量
        if("0".equals(item.num) || TextUtils.isEmpty(item.num)){
            // A "0", empty or null count hides the count label as well as graying the whole card.
            holder.subtitle.setVisibility(View.GONE);
            //数量为0的卡片变黑白
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 makes the matrix a grayscale filter, applied to everything in the
            // container through its hardware layer paint.
            cm.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            holder.container.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }else{
            holder.subtitle.setText(item.num);
            holder.subtitle.setVisibility(View.VISIBLE);
            // A fresh plain Paint replaces any grayscale filter that a recycled cell kept from an
            // earlier zero-count card, so cards with a count show in full color.
            Paint paint = new Paint();
            holder.container.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        //卡片图片
        ImageLoader.loadRoundedCorners(context, item.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(80.0F),
                holder.badge, CommonUtils.dp2px(15f),true,true,false,false);
    }
}
