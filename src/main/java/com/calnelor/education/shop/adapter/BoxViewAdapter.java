/*
 * Shows a list of strings, putting each one into the text view of a new BoxViewHolder.
 */
package com.calnelor.education.shop.adapter;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.common.holder.BoxViewHolder;

import java.util.List;

public class BoxViewAdapter extends BaseAdapter<String, BoxViewHolder> {

    public BoxViewAdapter(List<String> data) {
        super(data);
    }

    @Override
    public BoxViewHolder createDelegate(int position) {
        return new BoxViewHolder();
    }

    @Override
    public void bindViewHolder(BoxViewHolder holder, String data, int position) {
        holder.textView.setText(data);
    }
}
