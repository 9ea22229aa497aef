/*
 * Caches the name, icon and check-mark views of one payment-method row, looked up once in bindView
 * so an adapter can fill them on each bind. The layout is the same for every view type.
 */
package com.calnelor.education.common.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.baselib.adapter.LayoutDelegate;
import com.calnelor.education.R;

/** One row of the shop lists (layout item_order_pay); the fields are null until bindView. */
public class OrderPayHolder extends LayoutDelegate {
    public TextView titleText;
    public ImageView iconView;
    public ImageView checkView;

    @Override
    public void bindView() {
        titleText = itemView.findViewById(R.id.tv_pay_name);
        iconView = itemView.findViewById(R.id.iv_pay_icon);
        checkView = itemView.findViewById(R.id.iv_pay_check);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_order_pay;
    }
}
