/*
 * Holder for section rows. bindView fills a frame background, a name text and an icon from
 * section_item, which is returned for every layout type. The three style methods switch the
 * frame's drawable and the name's color for the selected, playing and locked states. Unlike the
 * course row, only one text view is recolored, and the icon is left to the caller. bindView must
 * run first.
 */
package com.calnelor.education.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class SectionItemHolder extends LayoutDelegate {
    public FrameLayout titleBg;
    public TextView titleView;
    public ImageView playIcon;

    @Override
    public void bindView() {
        titleBg = itemView.findViewById(R.id.section_layout);
        titleView = itemView.findViewById(R.id.section_name);
        playIcon = itemView.findViewById(R.id.icon);
    }

    public void applySelectedStyle(){
        titleBg.setBackgroundResource(R.drawable.selected_section_bg);
        titleView.setTextColor(itemView.getResources().getColor(R.color.white));
    }

    public void applyPlayingStyle(){
        titleBg.setBackgroundResource(R.drawable.section_num_bg_playing);
        titleView.setTextColor(itemView.getResources().getColor(R.color.primary_color));
    }

    public void applyLockedStyle(){
        titleBg.setBackgroundResource(R.drawable.section_num_bg_locking);
        titleView.setTextColor(itemView.getResources().getColor(R.color.c6_bottom));
    }

    @Override
    public int getLayoutResId(int layoutType) {
        return R.layout.section_item;
    }
}
