/*
 * Holds the views of one boss card so an adapter can fill them. bindView looks each one up once by
 * id in itemView, and getLayoutResId names the same layout for every view type.
 */
package com.calnelor.education.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/**
 * One boss card of the boss list: rank, name, blood, wins, image and a status badge.
 */
public class BossListHolder extends LayoutDelegate {

    public View bossLayout;
    public TextView rankText;
    public TextView nameText;
    public TextView bloodText;
    public TextView successText;
    public ImageView bossImage;
    public View statusLayout;
    public ImageView statusIcon;
    public TextView statusText;

    @Override
    public void bindView() {
        bossLayout = itemView.findViewById(R.id.boss_layout);
        rankText = itemView.findViewById(R.id.tv_boss_rank);
        nameText = itemView.findViewById(R.id.tv_boss_name);
        bloodText = itemView.findViewById(R.id.tv_boss_blood);
        successText = itemView.findViewById(R.id.tv_boss_success);
        bossImage = itemView.findViewById(R.id.iv_boss_image);
        statusLayout = itemView.findViewById(R.id.boss_status_layout);
        statusIcon = itemView.findViewById(R.id.iv_boss_status);
        statusText = itemView.findViewById(R.id.tv_boss_status);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_boss_list;
    }
}
