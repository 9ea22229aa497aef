/*
 * Lists shipping addresses and reports edit and select taps through an OnAddressActionListener.
 * Each row shows the name, phone and a joined address line, plus a default tag when is_default is
 * 1.
 */
package com.calnelor.education.shop.adapter;

import android.view.View;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.education.common.holder.ShippingAddressHolder;
import com.calnelor.education.shopping.utils.AddressFormatter;
import com.calnelor.education.shop.model.AddressData;

import java.util.List;

public class ShippingAddressListAdapter extends BaseAdapter<AddressData, ShippingAddressHolder> {

    public ShippingAddressListAdapter(List<AddressData> data) {
        super(data);
    }

    @Override
    public ShippingAddressHolder createDelegate(int position) {
        return new ShippingAddressHolder();
    }

    @Override
    public void bindViewHolder(ShippingAddressHolder holder, final AddressData address, final int position) {
        holder.nameText.setText(address.name);
        holder.phoneText.setText(address.phone);
        // Province, formatted city, district and detail are joined with single spaces.
        String addressInfo = address.province_name + " " + AddressFormatter.formatCity(address.city_name)
                + " " + address.district_name + " " + address.address_info;
        holder.addressText.setText(addressInfo);
        if (address.is_default == 1) {
            holder.defaultTag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space, so rows line up whether or not an
            // address is the default.
            holder.defaultTag.setVisibility(View.INVISIBLE);
        }

        // The click handlers capture the position and address at bind time. They read the listener
        // field only when clicked, so a listener set after binding still receives the taps.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditAddress(position, address);
            }
        });

        holder.addressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectAddress(position, address);
            }
        });
    }

    private OnAddressActionListener listener;

    public void setListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    public interface OnAddressActionListener {
        void onEditAddress(int index, AddressData data);
        void onSelectAddress(int index, AddressData data);
    }
}
