/*
 * Shows the front face of a reward card. It inflates its layout into itself and keeps the
 * background, icon and name views. bindCard fills the name and the icon, which CardIconResolver
 * picks from the card's type and rare. The background view is public and bindCard leaves it
 * unchanged.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.education.R;
import com.calnelor.education.helper.CardIconResolver;
import com.calnelor.education.mine.model.CardsData;

public class RewardCardsFrontView extends RelativeLayout {
    public RewardCardsFrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(2131493072, this, true);
        backgroundImage = rootView.findViewById(R.id.iv_bg);
        cardIcon = rootView.findViewById(R.id.iv_icon);
        nameText = rootView.findViewById(R.id.tv_card_name);

    }

    public RewardCardsFrontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private ImageView cardIcon;
    public ImageView backgroundImage;

    private TextView nameText;

    /**
     * data must be non-null. type and rare together pick the icon resource.
     */
    public void bindCard(CardsData data) {
        cardIcon.setImageResource(CardIconResolver.getIconRes(data.type, data.rare));
        nameText.setText(data.name);
    }
}
