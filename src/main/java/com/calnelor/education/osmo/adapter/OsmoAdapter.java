/*
 * Binds SectionData items to section cards for a list. Each binding first resizes the card from a
 * single scaled width and shrinks every card except the first to 75 percent. It then picks one of
 * three looks: a placeholder when the id is empty, an unlocked card when the section is bought or
 * free (is_charge 0), or a grayscale locked card otherwise. The two helpers set the visibility of
 * the same views each time, so a recycled holder does not keep the look of its earlier item.
 */
package com.calnelor.education.osmo.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.R;
import com.calnelor.education.holder.SectionViewHolder;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.video.model.SectionData;

import java.util.List;

public class OsmoAdapter extends BaseAdapter<SectionData, SectionViewHolder> {
    public OsmoAdapter(List<SectionData> dataSet) {
        super(dataSet);
    }
    @Override
    public SectionViewHolder createDelegate(int viewType) {
        return new SectionViewHolder();
    }

    @Override
    public void bindViewHolder(SectionViewHolder viewHolder, SectionData model, int position) {
        // Runs on every binding, so each recycled view is sized again from the current screen
        // values.
        adjustItemSize(viewHolder.itemView);
        // Every card except the first is drawn at 75 percent of its size; the first at full size,
        // also on a holder that an earlier binding shrank.
        if (position != 0) {
            viewHolder.itemView.setScaleY(0.75f);
            viewHolder.itemView.setScaleX(0.75f);
        } else {
            viewHolder.itemView.setScaleY(1f);
            viewHolder.itemView.setScaleX(1f);
        }
        // An empty id marks a placeholder: no name text is set and no image is loaded, only the
        // white placeholder drawable.
        if (TextUtils.isEmpty(model.id)) {

            bindLockedHolder(viewHolder, model);

            // Runs after bindLockedHolder because these lines hide lockedHint and nameView,
            // which it or an earlier binding may have made visible.
            viewHolder.coverView.setImageResource(R.drawable.white_placeholder);
            viewHolder.lockedHint.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.GONE);
        } else {

            // Bought sections and free ones (is_charge 0) both get the unlocked look;
            // bindUnlockedHolder itself shows the free tag only when free and not bought.
            if (model.is_buy) {
                bindUnlockedHolder(viewHolder, model);
            } else {
                if (model.is_charge == 0) {
                    bindUnlockedHolder(viewHolder, model);
                } else {

                    //灰度显示
                    ColorMatrix cm = new ColorMatrix();
                    // Saturation 0 removes all colour, and the hardware layer's paint applies that
                    // filter to the whole cover image.
                    cm.setSaturation(0);
                    Paint paint = new Paint();
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    viewHolder.coverView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);

                    bindLockedHolder(viewHolder, model);

                    viewHolder.nameView.setVisibility(View.VISIBLE);
                    // Locked paid sections show their name in gray, where unlocked ones use white.
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorC3C3C3));
                }
            }
            viewHolder.nameView.setText(model.section_name);
            // Asks the image service for a copy resized to a width of scale(187) by width, instead
            // of the full-size image.
            String path = model.img_path +"?x-oss-process=image/resize,w_"+ScreenAdapter.scale(187,ScreenAdapter.byWidth);
            ImageLoader.loadImage(context, path, viewHolder.coverView);
        }
        // The bound position is stored as the item view's tag.
        viewHolder.itemView.setTag(position);
    }

    //占位
    private void bindLockedHolder(SectionViewHolder viewHolder, SectionData model) {
        viewHolder.iconView.setImageResource(R.mipmap.camera_reminder);
        viewHolder.freeTag.setVisibility(View.GONE);
        viewHolder.lockedMask.setVisibility(View.VISIBLE);
        viewHolder.emptyHint.setVisibility(View.VISIBLE);
        viewHolder.lockedHint.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(model.id)) {
            viewHolder.emptyHint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.emptyHint.setVisibility(View.GONE);
        }
        viewHolder.enterView.setVisibility(View.GONE);
    }

    /**
     * Setting a layer with a plain Paint removes the grayscale filter a recycled holder may still
     * carry from a locked binding.
     */
    private void bindUnlockedHolder(SectionViewHolder viewHolder, SectionData model) {
        //画笔
        Paint paint = new Paint();
        viewHolder.coverView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        viewHolder.iconView.setImageResource(R.mipmap.bg_osmo_combo_lock_icon);

        if (model.is_charge==0&&!model.is_buy) {
            viewHolder.freeTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.freeTag.setVisibility(View.GONE);
        }
        viewHolder.lockedMask.setVisibility(View.GONE);
        viewHolder.emptyHint.setVisibility(View.GONE);
        viewHolder.lockedHint.setVisibility(View.GONE);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.whiteColor));
        viewHolder.enterView.setVisibility(View.VISIBLE);
    }


    /**
     * Every size comes from item_top_width = scale(337) by width, with offsets as fractions of 337
     * and integer division truncating; at 674 the card is 674*424/337 = 848 high and the title
     * margin is 674*85/337 = 170. The card width is the full screen width.
     */
    public void adjustItemSize(View root) {
        //单个view尺寸初始化
        int item_top_width = ScreenAdapter.scale(337, ScreenAdapter.byWidth);
        int item_top_height = item_top_width * 424 / 337;

        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = AppGlobals.screenWidth;
        params.height = item_top_height;
        root.setLayoutParams(params);

        ImageView item_top = root.findViewById(R.id.iv_item_top);
        ViewGroup.LayoutParams item_top_params = item_top.getLayoutParams();
        item_top_params.width = ScreenAdapter.scale(337, ScreenAdapter.byWidth);
        item_top.setLayoutParams(item_top_params);

        ImageView item_section_title_bg = root.findViewById(R.id.iv_section_title_bg);
        ViewGroup.MarginLayoutParams titleparams = (ViewGroup.MarginLayoutParams) item_section_title_bg.getLayoutParams();
        titleparams.width = ScreenAdapter.scale(248, ScreenAdapter.byWidth);
        titleparams.topMargin = item_top_width * 85 / 337;//横向适配
        item_section_title_bg.setLayoutParams(titleparams);

        ImageView ivVipMark = root.findViewById(R.id.iv_vip);
        ViewGroup.MarginLayoutParams vip_params = (ViewGroup.MarginLayoutParams) ivVipMark.getLayoutParams();
        vip_params.width = ScreenAdapter.scale(55, ScreenAdapter.byWidth);
        vip_params.rightMargin = ScreenAdapter.scale(20, ScreenAdapter.byWidth);
        vip_params.topMargin = item_top_width * 59 / 337;
        ivVipMark.setLayoutParams(vip_params);

        ImageView ivSectionMark = root.findViewById(R.id.iv_section);
        ViewGroup.MarginLayoutParams mark_params = (ViewGroup.MarginLayoutParams) ivSectionMark.getLayoutParams();
        mark_params.width = ScreenAdapter.scale(72, ScreenAdapter.byWidth);
        mark_params.bottomMargin = item_top_width * 6 / 337;
        ivSectionMark.setLayoutParams(mark_params);

        TextView tv_section_in = root.findViewById(R.id.tv_section_in);
        ViewGroup.MarginLayoutParams in_params = (ViewGroup.MarginLayoutParams) tv_section_in.getLayoutParams();
        in_params.bottomMargin = item_top_width * 16 / 337;
        tv_section_in.setLayoutParams(in_params);
        // Text size is in pixels, proportional to the card, so 674 gives 674*30/337 = 60 px.
        tv_section_in.setTextSize(TypedValue.COMPLEX_UNIT_PX, item_top_width * 30 / 337);

        //段落名称
        TextView tv_section_name = root.findViewById(R.id.tv_section_name);
        ViewGroup.MarginLayoutParams name_params = (ViewGroup.MarginLayoutParams) tv_section_name.getLayoutParams();
        name_params.width = ScreenAdapter.scale(155, ScreenAdapter.byWidth);
        name_params.topMargin = item_top_width * 25 / 337;
        tv_section_name.setLayoutParams(name_params);
        // The name and description text sizes scale with the screen width directly, not with the
        // card's 337-based width.
        tv_section_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(24, ScreenAdapter.byWidth));

        TextView tv_section_description = root.findViewById(R.id.tv_section_description);
        ViewGroup.MarginLayoutParams desc_params = (ViewGroup.MarginLayoutParams) tv_section_description.getLayoutParams();
        desc_params.height = item_top_width * 48 / 337;
        desc_params.bottomMargin = item_top_width * 138 / 337;
        desc_params.leftMargin = ScreenAdapter.scale(45, ScreenAdapter.byWidth);
        tv_section_description.setLayoutParams(desc_params);
        tv_section_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(20, ScreenAdapter.byWidth));

        ImageView ivUnlock = root.findViewById(R.id.iv_unlock);
        ViewGroup.MarginLayoutParams unlock_params = (ViewGroup.MarginLayoutParams) ivUnlock.getLayoutParams();
        unlock_params.width = ScreenAdapter.scale(38, ScreenAdapter.byWidth);
        unlock_params.rightMargin = ScreenAdapter.scale(2, ScreenAdapter.byWidth);
        ivUnlock.setLayoutParams(unlock_params);

    }
}
