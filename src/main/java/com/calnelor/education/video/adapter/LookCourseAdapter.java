/*
 * Binds each SectionData to a CourseItemHolder for a course list. Each row has a numbered lesson
 * title, the section name, a play icon for free entries unless hideCharge is set, and one style
 * chosen by selection, then status.
 */
package com.calnelor.education.video.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.R;
import com.calnelor.education.holder.CourseItemHolder;
import com.calnelor.education.video.model.SectionData;

import java.util.List;

/**
 * 课程列表adapter
 */
public class LookCourseAdapter extends BaseAdapter<SectionData, CourseItemHolder> {

    private boolean hideCharge;

    public LookCourseAdapter(List<SectionData> items, boolean hideCharge) {
        super(items);
        this.hideCharge = hideCharge;
    }

    @Override
    public CourseItemHolder createDelegate(int viewType) {
        return new CourseItemHolder();
    }

    @Override
    public void bindViewHolder(CourseItemHolder holder, SectionData d, int position) {
        if (d == null) {
            return;
        }
        // The lesson number is the row position plus one, filled into R.string.lesson, so position
        // 0 shows lesson "1". It follows list order, not any field of the section, so reordering
        // the list renumbers the rows.
        holder.titleView.setText(holder.context.getResources().getString(R.string.lesson, String.valueOf(position + 1)));
        holder.nameView.setText(d.section_name);
        if(d.is_charge == 0 && hideCharge == false){
            holder.playIcon.setVisibility(View.VISIBLE);
        }else{
            holder.playIcon.setVisibility(View.GONE);
        }
        // Selection takes priority, then status 2 for the playing style, then TRY_TEST (0) for the
        // locked style. Any other status calls no style method.
        if (d.isSelected) {
            holder.applySelectedStyle();
        } else if (d.status == 2) {
            holder.applyPlayingStyle();
        } else if (d.status == SectionData.TRY_TEST) {
            holder.applyLockedStyle();
        }
    }
}
