/*
 * Binds exchange log entries to TextItemHolder rows that show a rounded image, the name, the
 * creation time and an exchanged or not-exchanged label, with a divider between rows.
 */
package com.calnelor.education.mine.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.mine.model.ExchangeLogModel;
import com.calnelor.education.adapter.TextItemHolder;

import java.util.List;

public class MineExchangeAdapter extends BaseAdapter<ExchangeLogModel.ExchangeLogData, TextItemHolder> {
    public MineExchangeAdapter(List<ExchangeLogModel.ExchangeLogData> data) {
        super(data);
    }

    @Override
    public TextItemHolder createDelegate(int viewType) {
        return new TextItemHolder();
    }

    @Override
    public void bindItem(TextItemHolder holder, ExchangeLogModel.ExchangeLogData item, int position) {
        ImageLoader.loadRounded(context, item.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(46.0F),
                holder.icon, CommonUtils.dp2px(8.0F));

        // The divider is hidden only on the last row, e.g. at position 4 of 5 items; the else
        // branch is needed because a recycled row may still carry a hidden divider from an earlier
        // binding.
        if(position == getItemCount() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        // 卡片名称
        holder.title.setText(item.name);
        // 兑换时间
        holder.subtitle.setText(item.created_at);
        // 是否兑换
        if(item.is_got_coupon == 1){
            holder.value.setText(R.string.yk_have_exchanged);
        }else{
            holder.value.setText(R.string.yk_not_exchaned);
        }
    }
}
