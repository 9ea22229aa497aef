/*
 * Binds each activity into a card. The cover image loads with 8dp rounded corners, the title is
 * set as is, and the end date is formatted by DateUtils.formatDotDate and put into the end_dateVar
 * string. A status tag follows. An activity_status of 1 shows the orange in-progress tag. Any
 * other status shows the grey ended tag, unless user_status is -1, in which case the tag is
 * hidden.
 */
package com.calnelor.education.main.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.main.model.ActivesModel;

import java.util.List;

public class ActivesAdapter extends BaseAdapter<ActivesModel.ActivesItemData, ActivesViewHolder> {

    public ActivesAdapter(List<ActivesModel.ActivesItemData> data) {
        super(data);
    }

    @Override
    public ActivesViewHolder createDelegate(int viewType) {
        return new ActivesViewHolder();
    }

    @Override
    public void bindItem(ActivesViewHolder holder, ActivesModel.ActivesItemData item, int position) {
        ImageLoader.loadRounded(context, item.img_path, holder.coverImage, CommonUtils.dp2px(8.0F));

        holder.titleText.setText(item.title);

        // Uses replace on the literal "%s" rather than String.format, so every "%s" in the
        // resource becomes the formatted date and no other format codes are read.
        String endAt = context.getString(R.string.end_dateVar).replace("%s", DateUtils.formatDotDate(item.end_day));
        holder.dateText.setText(endAt);
        if (item.activity_status == 1) {
            // 进行中
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.on_progress);
            holder.statusText.setBackgroundResource(R.drawable.shape_orange_radius17);
        } else {
            // 已结束
            if (item.user_status == -1) {
                holder.statusText.setVisibility(View.GONE);
            } else {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.end_status);
                holder.statusText.setBackgroundResource(R.drawable.shape_gray_radius17);
            }
        }
    }

}
