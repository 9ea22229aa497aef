/*
 * Card that shows one box offer: title, price, coupon reduction, tag, description, a countdown to
 * the end of the day of a given timestamp, and a list of SKU strings. bind fills every text,
 * starts the countdown and builds a fresh adapter showing at most five SKUs. The expand button
 * then switches that adapter between the five and the full list through toggleSkuList. When the
 * countdown ends, onCountdownEnd starts it again for a whole day.
 */
package com.calnelor.education.shop.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.education.R;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.shop.adapter.BoxViewAdapter;
import com.calnelor.education.shop.countdownview.CountdownView;
import com.calnelor.education.shop.model.BoxBean;

import java.util.List;

public class BoxView extends CardView implements View.OnClickListener, CountdownView.CountdownEndListener {

    private TextView titleText;
    private TextView priceText;
    private TextView descText;
    private TextView reduceText;
    private TextView tagText;
    private CountdownView countdownView;
    private RecyclerView skuRecycler;
    private BoxViewAdapter skuAdapter;
    private TextView skuLabel;
    private TextView expandButton;
    /**
     * The full SKU list from the last bind that had SKU data; toggleSkuList slices it for the
     * collapsed state.
     */
    private List<String> skuList;
    /**
     * True while the adapter shows the whole list; bind sets it back to false.
     */
    private boolean expanded = false;

    public BoxView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Does nothing unless bind has set a list of more than five entries and an adapter. With 8
     * SKUs, for example, it swaps the adapter between all 8 and the first 5, and updates the
     * button text and arrow to match.
     */
    private void toggleSkuList() {
        if (skuList == null || skuList.size() <= 5 || skuAdapter == null) return;

        if (!expanded) {
            expanded = true;
            skuAdapter.setData(skuList);
            expandButton.setText(R.string.shop_collapse);
            // Bounds are set by hand because setCompoundDrawables draws nothing for a drawable
            // without bounds.
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            expandButton.setCompoundDrawables(null, null, drawable, null);
        } else {
            expanded = false;
            skuAdapter.setData(skuList.subList(0, 5));
            expandButton.setText(R.string.shop_expand);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            expandButton.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_box, this, true);
        descText = contentView.findViewById(R.id.tv_desc);
        skuRecycler = contentView.findViewById(R.id.rc_sku);
        titleText = contentView.findViewById(R.id.tv_title);
        priceText = contentView.findViewById(R.id.price);
        reduceText = contentView.findViewById(R.id.reduce);
        tagText = contentView.findViewById(R.id.tag);
        skuLabel = contentView.findViewById(R.id.sku_label);
        expandButton = contentView.findViewById(R.id.expand);
        // The view is its own click handler, and onClick routes the expand button to
        // toggleSkuList.
        expandButton.setOnClickListener(this);
        countdownView = contentView.findViewById(R.id.cv_countdown);
    }

    @Override
    public void onCountdownEnd(CountdownView cv) {
        // 倒计时结束后重新开始一天的倒计时
        if (countdownView != null) {
            countdownView.start(86400000L);
        }
    }

    /**
     * Can be called again on the same view. Texts and countdown are replaced every time, but when
     * boxBean or its sku_data is null, the SKU label, skuList and adapter keep their previous
     * state.
     */
    public void bind(BoxBean boxBean, String price, String title, String reducePrice, long timestamp, String boxTitle, String desc) {

        // The deadline is 23:59:59 on the date of timestamp. The countdown covers the span from
        // timestamp to it, e.g. from 22:00:00 it runs about two hours.
        long awardEndTime = DateUtils.parseDateTime(DateUtils.formatDate(new java.util.Date(timestamp), "yyyy-MM-dd") + " 23:59:59").getTime();

        titleText.setText(title);
        // price and reducePrice are shown as given, with no formatting, so a price of "99" shows
        // as ¥99.
        priceText.setText("¥" + price);
        reduceText.setText("优惠券立减" + reducePrice + "元");
        tagText.setText(TextUtils.isEmpty(boxTitle) ? "" : boxTitle);
        descText.setText(desc);

        // Clamped to 0 so a deadline earlier than timestamp never gives a negative duration.
        countdownView.start(Math.max(0, awardEndTime - timestamp));
        countdownView.setOnCountdownEndListener(this);
        if (boxBean != null && boxBean.sku_data != null) {
            skuLabel.setVisibility(View.VISIBLE);
            skuList = boxBean.sku_data;
            List<String> showList;
            // More than five entries shows the first five with the expand button; five or fewer
            // shows all of them and hides the button. For example, 8 gives 5 rows with a button,
            // and 5 gives 5 rows and no button.
            if (boxBean.sku_data.size() > 5) {
                showList = boxBean.sku_data.subList(0, 5);
                expandButton.setVisibility(View.VISIBLE);
            } else {
                showList = boxBean.sku_data;
                expandButton.setVisibility(View.GONE);
            }
            // Each bind starts collapsed, so the button text and arrow are reset even when the
            // button is hidden.
            expanded = false;
            expandButton.setText(R.string.shop_expand);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_arrow_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            expandButton.setCompoundDrawables(null, null, drawable, null);

            // A new adapter is made on each bind, and toggleSkuList later feeds it either skuList
            // or its first five items.
            skuAdapter = new BoxViewAdapter(showList);
            skuRecycler.setAdapter(skuAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.expand) {
            toggleSkuList();
        }
    }
}
