/*
 * Caches the text, tag, edit-icon and container views of one shipping-address row, looked up once
 * in bindView so an adapter can fill them without searching; the layout is the same for every view
 * type.
 */
package com.calnelor.education.common.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One row of the shop lists (layout item_shipping_address); the fields are null until bindView. */
public class ShippingAddressHolder extends LayoutDelegate {
    public TextView nameText;
    public TextView phoneText;
    public TextView addressText;
    public TextView defaultTag;
    public ImageView editButton;
    public View addressRow;

    @Override
    public void bindView() {
        // Each lookup returns null if the inflated item_shipping_address lacks that id.
        nameText = itemView.findViewById(R.id.tv_address_name);
        phoneText = itemView.findViewById(R.id.tv_address_phone);
        addressText = itemView.findViewById(R.id.tv_address_detail);
        defaultTag = itemView.findViewById(R.id.tv_default_tag);
        editButton = itemView.findViewById(R.id.iv_edit_address);
        addressRow = itemView.findViewById(R.id.ll_address_row);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_shipping_address;
    }
}
