/*
 * Binds a list of SectionData rows into two row kinds for a video module list. Rows whose type is
 * 0 become lesson sections with a cover, name, free tag and studied state, and every other row
 * becomes a banner. getItemViewType picks the kind, createDelegate builds the matching holder, and
 * bindViewHolder fills that holder and wires its taps to a single OnSectionClickListener. The
 * listener is read at tap time, so it can be set or replaced after rows are bound.
 */
package com.calnelor.education.video.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.ui.holder.BannerHolder;
import com.calnelor.education.ui.holder.VideoSectionHolder;
import com.calnelor.education.video.model.SectionData;

import java.util.List;

public class VideoModuleAdapter extends BaseAdapter<SectionData, LayoutDelegate> {
    /**
     * When true, the free tag stays hidden on every row, even on rows whose is_charge is 0.
     */
    private boolean hideCharge;

    public VideoModuleAdapter(List<SectionData> list,boolean isHideCharge) {
        super(list);
        this.hideCharge = isHideCharge;
    }

    public OnSectionClickListener listener;

    /**
     * View type 1 comes only from getItemViewType for type-0 rows. Any other value, 2 included,
     * falls through to a banner holder.
     */
    @Override
    public LayoutDelegate createDelegate(int viewType) {
        if (viewType == 1) {
            return new VideoSectionHolder();
        }
        return new BannerHolder();
    }

    @Override
    public void bindViewHolder(LayoutDelegate holder, SectionData section, final int position) {
        // The branch is chosen by the holder's class, not the row data, so this relies on
        // createDelegate and getItemViewType agreeing.
        if (holder instanceof VideoSectionHolder) {
            VideoSectionHolder sectionHolder = (VideoSectionHolder) holder;
            ImageLoader.loadRoundedCorners(context, section.img_path, sectionHolder.coverImage, CommonUtils.dp2px(8.0F), true, true, false, false);
            sectionHolder.nameText.setText(section.section_name);
            // Example: is_charge 0 with hideCharge false shows the tag, while is_charge 1, or
            // hideCharge true, hides it. Both branches set visibility because holders are reused
            // across rows.
            if (section.is_charge == 0 && !this.hideCharge) {
                sectionHolder.freeTag.setVisibility(View.VISIBLE);
            } else {
                sectionHolder.freeTag.setVisibility(View.GONE);
            }
            // Any nonzero status counts as studied. Each branch sets the status view, icon and
            // text colour together, so a recycled holder carries no state from its previous row.
            if (section.status != 0) {
                sectionHolder.statusView.setVisibility(View.VISIBLE);
                sectionHolder.statusIcon.setImageResource(R.mipmap.ic_section_studied);
                sectionHolder.nameText.setTextColor(context.getResources().getColor(R.color.section_name_studied));
            } else {
                sectionHolder.statusView.setVisibility(View.GONE);
                sectionHolder.statusIcon.setImageResource(R.mipmap.ic_section_unstudied);
                sectionHolder.nameText.setTextColor(context.getResources().getColor(R.color.section_name_normal));
            }
            // section and position are captured when the row is bound, so the callback reports the
            // index this row had at its last bind. The listener field is checked on each tap, not
            // at bind time.
            sectionHolder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBuyClick(section, position);
                    }
                }
            });
            sectionHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(section, position);
                    }
                }
            });
        } else {
            ImageLoader.loadRoundedCorners(context, section.img_path, ((BannerHolder) holder).coverImage, CommonUtils.dp2px(10.0F), true, true, false, false);
            ((BannerHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(section, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a row of type 0 maps to 1 (section), while type 3 or -1 maps to 2 (banner).
        if (items.get(position).type == 0) {
            return 1;
        }
        return 2;
    }

    public void setListener(OnSectionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three tap targets: a section row, a section's buy view, and a banner. Each
     * receives the row and its bound position.
     */
    public interface OnSectionClickListener {
        void onItemClick(SectionData sectionData, int index);

        void onBannerClick(SectionData sectionData, int index);

        void onBuyClick(SectionData sectionData, int index);
    }
}
