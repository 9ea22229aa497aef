/*
 * Lists payment options. Each row shows the option's name and icon from resource ids, with a
 * checked or unchecked mark taken from its choose flag. Setting the mark in both branches matters
 * because holders may be reused.
 */
package com.calnelor.education.shop.adapter;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.R;
import com.calnelor.education.common.holder.OrderPayHolder;
import com.calnelor.education.shop.model.LocalPayData;

import java.util.List;

public class OrderPayAdapter extends BaseAdapter<LocalPayData, OrderPayHolder> {

    public OrderPayAdapter(List<LocalPayData> data) {
        super(data);
    }

    @Override
    public OrderPayHolder createDelegate(int position) {
        return new OrderPayHolder();
    }

    @Override
    public void bindViewHolder(OrderPayHolder holder, LocalPayData data, int position) {
        holder.titleText.setText(data.nameRes);
        holder.iconView.setImageResource(data.drawableRes);
        if (data.choose) {
            holder.checkView.setImageResource(R.mipmap.check);
        } else {
            holder.checkView.setImageResource(R.mipmap.uncheck);
        }
    }
}
