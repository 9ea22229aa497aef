/*
 * Binds a list of LelinkServiceInfo entries into rows. Each row shows the device name, a badge
 * when the package name contains "com.hpplay.happyplay", a checked icon for the entry equal to
 * selectedService and a default icon for the others, and a divider on every row but the last. The
 * selection lives in this adapter: setSelectedService replaces it and rebinds all rows. A tap on a
 * row is forwarded to the listener given to setItemClickListener, so that listener must be set
 * before rows can be tapped, because the click handler calls it without a null check.
 */
package com.calnelor.education.hpplay.view;

import android.text.TextUtils;
import android.view.View;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.R;

import java.util.List;

public class BrowseAdapter extends BaseAdapter<LelinkServiceInfo, BrowseViewHolder> {

    private OnItemClickListener itemClickListener;
    /**
     * May be null, in which case no row gets the selected icon; rows are matched with equals, not
     * by position.
     */
    private LelinkServiceInfo selectedService;

    public BrowseAdapter(List<LelinkServiceInfo> data, LelinkServiceInfo selectedService) {
        super(data);
        this.selectedService = selectedService;
    }

    @Override
    public BrowseViewHolder createHolder(int viewType) {
        return new BrowseViewHolder();
    }

    @Override
    public void bindHolder(final BrowseViewHolder holder, final LelinkServiceInfo item, final int position) {
        holder.nameText.setText(item.getName());
        // The isEmpty check comes first, so a null or empty package name hides the badge instead
        // of reaching contains.
        if (!TextUtils.isEmpty(item.getPackageName()) && item.getPackageName().contains("com.hpplay.happyplay")) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // 设置是否选中
        if (selectedService != null && selectedService.equals(item)) {
            holder.selectedIcon.setImageResource(R.mipmap.pic_selected_item);
        } else {
            holder.selectedIcon.setImageResource(R.mipmap.ic_default_check_icon);
        }

        // With 5 items only position 4 hides its divider, so the list never ends with a line.
        if (position == getItemCount() - 1) {
            // 最后一个
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when the row was bound.
                itemClickListener.onItemClick(holder, item, position);
            }
        });
    }

    // 每项item点击回调接口
    public interface OnItemClickListener {
        void onItemClick(BrowseViewHolder holder, LelinkServiceInfo item, int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // 设置某个item选中
    public void setSelectedService(LelinkServiceInfo item) {
        this.selectedService = item;
        // Rebinds every row, because neither the previously selected row nor the new one is
        // tracked by position.
        notifyDataSetChanged();
    }
}
