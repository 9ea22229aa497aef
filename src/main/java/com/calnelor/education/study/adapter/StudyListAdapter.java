/*
 * Shows study modules as large or small cards. getItemViewType reads each module's style,
 * createDelegate turns that into a card holder sized by the list height given at construction, and
 * bindViewHolder fills in the title, an optional progress line and a cover whose placeholder
 * follows the same view type.
 */
package com.calnelor.education.study.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.adapter2.CardHolder;
import com.calnelor.education.adapter2.LargeCardHolder;
import com.calnelor.education.adapter2.SmallCardHolder;
import com.calnelor.education.study.model.ModuleData;

import java.util.List;

public class StudyListAdapter extends BaseAdapter<ModuleData, LayoutDelegate> {

    private int listHeight;

    public StudyListAdapter(List<ModuleData> mList, int listHeight) {
        super(mList);
        this.listHeight = listHeight;
    }

    @Override
    public LayoutDelegate createDelegate(int viewType) {
        // Only style 1 yields a large card; any other value, such as 0 or 2, falls to the small
        // card.
        if (viewType == 1) {
            return new LargeCardHolder(listHeight);
        } else {
            return new SmallCardHolder(listHeight);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ModuleData data = getItem(position);
        // A missing item is treated as style 1, so it still gets a large card.
        if (data == null) {
            return 1;
        }
        return data.style;
    }

    @Override
    public void bindViewHolder(LayoutDelegate delegate, ModuleData model, int pos) {
        CardHolder holder = (CardHolder) delegate;
        holder.titleView.setText(model.module_name);

        if (model.type == ModuleData.STUDY_TYPE_COURSE ||
                model.type == ModuleData.STUDY_TYPE_VIDEO) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            // Progress is shown as index over total, so index "3" and total "10" display as 3/10.
            holder.subtitleView.setText(model.study_info.index + "/" + model.study_info.total);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        // Repeats the view type check so the placeholder image matches the card size chosen in
        // createDelegate.
        if (getItemViewType(pos) == 1) {
            ImageLoader.loadImage(context, model.icon, holder.coverView, R.mipmap.default_mini);
        } else {
            ImageLoader.loadImage(context, model.icon, holder.coverView, R.mipmap.default_hori);
        }
    }
}
