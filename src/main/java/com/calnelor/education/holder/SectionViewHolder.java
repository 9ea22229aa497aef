/*
 * Caches the views of one osmo section card, looked up once in bindView; the layout is the same
 * for every view type.
 */
package com.calnelor.education.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/**
 * One osmo section card: cover, corner icon, name, the free tag, the locked mask and hints, and the
 * "enter" label.
 */
public class SectionViewHolder extends LayoutDelegate {
    public ImageView coverView;
    public ImageView iconView;
    public TextView nameView;
    public ImageView freeTag;
    public ImageView lockedMask;
    public TextView emptyHint;
    public ImageView lockedHint;
    public TextView enterView;

    @Override
    public void bindView() {
        // Field names do not follow the ids: lockedMask is iv_section_title_bg, freeTag is iv_vip,
        // emptyHint is tv_section_description and lockedHint is iv_unlock. Check a view by its id
        // here before changing the layout.
        coverView = itemView.findViewById(R.id.iv_item_top);
        lockedMask = itemView.findViewById(R.id.iv_section_title_bg);
        freeTag = itemView.findViewById(R.id.iv_vip);
        iconView = itemView.findViewById(R.id.iv_section);
        enterView = itemView.findViewById(R.id.tv_section_in);
        nameView = itemView.findViewById(R.id.tv_section_name);
        emptyHint = itemView.findViewById(R.id.tv_section_description);
        lockedHint = itemView.findViewById(R.id.iv_unlock);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_osmo_section;
    }
}
