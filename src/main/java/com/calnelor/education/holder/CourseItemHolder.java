/*
 * Binds a course row's background, title, name and play icon from the course_item layout, and
 * offers selected, playing and locked styles. Each style swaps the background drawable and gives
 * the title and name one shared text color. bindView must run before any style method, because the
 * styles use the fields it fills.
 */
package com.calnelor.education.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

public class CourseItemHolder extends LayoutDelegate {
    public View titleBg;
    public TextView titleView;
    public TextView nameView;
    public ImageView playIcon;

    @Override
    public void bindView() {
        titleBg = itemView.findViewById(R.id.section_layout);
        titleView = itemView.findViewById(R.id.title);
        nameView = itemView.findViewById(R.id.section_name);
        playIcon = itemView.findViewById(R.id.icon);
    }

    /**
     * Styles are not reset between calls. Each one overwrites the background and both text colors,
     * so the last style applied wins. None of them touches playIcon.
     */
    public void applySelectedStyle(){
        titleBg.setBackgroundResource(R.drawable.course_bg_selected);
        titleView.setTextColor(itemView.getResources().getColor(R.color.primary_color));
        nameView.setTextColor(itemView.getResources().getColor(R.color.primary_color));

    }

    public void applyPlayingStyle(){
        titleBg.setBackgroundResource(R.drawable.course_bg_playing);
        titleView.setTextColor(itemView.getResources().getColor(R.color.white));
        nameView.setTextColor(itemView.getResources().getColor(R.color.white));
    }

    public void applyLockedStyle(){
        titleBg.setBackgroundResource(R.drawable.course_bg_locking);
        titleView.setTextColor(itemView.getResources().getColor(R.color.c6_bottom));
        nameView.setTextColor(itemView.getResources().getColor(R.color.c6_bottom));
    }

    @Override
    public int getLayoutResId(int layoutType) {
        return R.layout.course_item;
    }
}
