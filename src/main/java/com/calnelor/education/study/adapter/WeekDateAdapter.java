/*
 * Lists report date ranges as text tags, with each row's label built by
 * DateUtils.formatReportRange. A row whose is_select flag is set gets the accent text colour and a
 * colour background; other rows get the info colour and a drawable background.
 */
package com.calnelor.education.study.adapter;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.R;
import com.calnelor.education.adapter2.ModuleHolder;
import com.calnelor.education.mine.model.ReportDateListModel;
import com.calnelor.education.util.DateUtils;

import java.util.List;

public class WeekDateAdapter extends BaseAdapter<ReportDateListModel.ReportDate, ModuleHolder> {


    public WeekDateAdapter(List<ReportDateListModel.ReportDate> mList) {
        super(mList);
    }

    @Override
    public ModuleHolder createDelegate(int viewType) {
        return new ModuleHolder();
    }

    @Override
    public void bindViewHolder(ModuleHolder holder, ReportDateListModel.ReportDate model, int pos) {
        String name = DateUtils.formatReportRange(model);
        holder.nameView.setText(name);

        // Both branches set both the text colour and the background, so a recycled row does not
        // keep the look of the item previously bound to it.
        if (model.is_select) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            // 选中时背景为颜色资源
            holder.tagLayout.setBackgroundResource(R.color.week_date_selected_bg);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_info));
            holder.tagLayout.setBackgroundResource(R.drawable.module_mine_week_normal_bg);
        }
    }
}
