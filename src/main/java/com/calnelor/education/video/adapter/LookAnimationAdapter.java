/*
 * Binds each SectionData to a SectionItemHolder for a section list. The title is the section name.
 * The play icon appears only for free entries while hideCharge is false. At most one style method
 * is called, chosen by priority.
 */
package com.calnelor.education.video.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.holder.SectionItemHolder;
import com.calnelor.education.video.model.SectionData;

import java.util.List;

/**
 * 课程列表adapter
 */
public class LookAnimationAdapter extends BaseAdapter<SectionData, SectionItemHolder> {

    private boolean hideCharge = false;

    public LookAnimationAdapter(List<SectionData> items, boolean hideCharge) {
        super(items);
        this.hideCharge = hideCharge;
    }

    @Override
    public SectionItemHolder createDelegate(int viewType) {
        return new SectionItemHolder();
    }

    @Override
    public void bindViewHolder(SectionItemHolder holder, SectionData d, int position) {
        if (d == null) {
            return;
        }
        holder.titleView.setText(d.section_name);
        // The icon needs both conditions at once: is_charge 0 and hideCharge false. Passing true
        // to the constructor hides it on every row, including free ones.
        if(d.is_charge == 0 && hideCharge == false){
            holder.playIcon.setVisibility(View.VISIBLE);
        }else{
            holder.playIcon.setVisibility(View.GONE);
        }
        // Selection takes priority over status, so a selected row with status 2 gets the selected
        // style. A status other than 2 or TRY_TEST (0) calls no style method.
        if (d.isSelected) {
            holder.applySelectedStyle();
        } else if (d.status == 2) {
            holder.applyPlayingStyle();
        } else if (d.status == SectionData.TRY_TEST) {
            holder.applyLockedStyle();
        }
    }
}
