/*
 * Binds curriculum cards. The side margins depend on the total item count, the cover is loaded
 * through a resize query at 133dp width with 10dp rounded corners, the title is set only when it
 * is non-empty, and isPay selects the badge and the price text.
 */
package com.calnelor.education.main.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.util.DensityUtil;
import com.calnelor.education.R;
import com.calnelor.education.main.model.CurriculumListModel;

import java.util.List;

public class MainAdapter extends BaseAdapter<CurriculumListModel.CurriculumBean, MainViewHolder> {

    public MainAdapter(List<CurriculumListModel.CurriculumBean> data) {
        super(data);
    }

    @Override
    public MainViewHolder createHolder(int viewType) {
        return new MainViewHolder();
    }

    @Override
    public void bindHolder(MainViewHolder holder, CurriculumListModel.CurriculumBean item, int position) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardLayout.getLayoutParams();
        // With 3 items each card gets 14dp on both sides; with 4 it gets 10dp. The margin is
        // recomputed on every bind because it depends on the count.
        if (getItemCount() <= 3) {
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dp2px(14.0F);
        } else {
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dp2px(10.0F);
        }
        // The edited params must be set back on the view for the new margins to take effect.
        holder.cardLayout.setLayoutParams(layoutParams);

        // The width in the query is in pixels: if dp2px(133) returns 399, the URL ends with
        // "?x-oss-process=image/resize,w_399".
        ImageLoader.loadRoundedImage(context, item.coverImage + "?x-oss-process=image/resize,w_" + DensityUtil.dp2px(133.0F), holder.coverImage, DensityUtil.dp2px(10.0F));
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleText.setText(item.title);
        }

        // isPay alone decides both whether the badge shows and which of the two price strings
        // appears.
        if (item.isPay) {
            holder.payBadge.setVisibility(View.VISIBLE);
            holder.priceText.setText(R.string.free_course);
        } else {
            holder.payBadge.setVisibility(View.GONE);
            holder.priceText.setText(R.string.pay_course);
        }
    }

}
