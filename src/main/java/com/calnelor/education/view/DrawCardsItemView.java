/*
 * A card tile for a draw-cards list that inflates its own layout holding an image, a rarity icon
 * and a name. bindData fills these from one DrawCardsData entry. resize rescales the tile and
 * derives the children's margins and text size from the requested width and height.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.education.R;
import com.calnelor.education.util.CardResources;
import com.calnelor.education.mine.model.DrawCardsData;

public class DrawCardsItemView extends RelativeLayout {

    private ImageView cardImage;
    private ImageView rareIcon;
    private TextView  nameText;

    public DrawCardsItemView(Context context) {
        super(context);
        initView();
    }

    public DrawCardsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DrawCardsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout's views sit directly under this RelativeLayout and
        // the lookups below find them.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.cards_item_horizontal, this, true);
        cardImage = view.findViewById(R.id.draw_cards_image);
        rareIcon = view.findViewById(R.id.rare_icon);
        nameText = view.findViewById(R.id.item_name_text_view);
    }

    public void bindData(DrawCardsData data, int cardImageSize, int dimen) {
        // Appends an image-processing query so the server returns the image resized to
        // cardImageSize wide. For example, 300 ends the URL with
        // "?x-oss-process=image/resize,w_300".
        String url = data.img_path + "?x-oss-process=image/resize,w_" + cardImageSize;
        ImageLoader.loadRoundedCorners(getContext(), url, cardImage, dimen, true, true, false, false);
        // The rarity icon resource is chosen from both the card type and its rarity.
        rareIcon.setImageResource(CardResources.getCardIconRes(data.type, data.rare));
        nameText.setText(data.name);
    }


    public void resize(float widthSize, float heightSize) {

        // The result of getLayoutParams is used without a null check, so resize may only run once
        // the view has layout params, such as after it is added to a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = (int) widthSize;
        lp.height = (int) heightSize;
        setLayoutParams(lp);
        // TODO: 需要成员变量记录当前状态 避免重复更改
        float imageMarginBottomPercentage = 45F * heightSize / getResources().getDimension(R.dimen.cards_item_vertical_width);
        float imageMarginTopPercentage = 10F * heightSize / getResources().getDimension(R.dimen.cards_item_vertical_width);
        float imageMarginLeftPercentage = 8F * widthSize / getResources().getDimension(R.dimen.cards_item_vertical_height);
        float textSize = 23F * widthSize / getResources().getDimension(R.dimen.cards_item_vertical_height);
        float rareIconTopMarginPercentage = 4F * heightSize / getResources().getDimension(R.dimen.cards_item_vertical_width);
        float rareIconLeftMarginPercentage = 5F * widthSize / getResources().getDimension(R.dimen.cards_item_vertical_height);
        // These casts rely on the children's layout params supporting margins, which
        // RelativeLayout's params do.
        ViewGroup.MarginLayoutParams rareIconLp = (ViewGroup.MarginLayoutParams) rareIcon.getLayoutParams();
        rareIconLp.leftMargin = rareIconLp.rightMargin = CommonUtils.dp2px(rareIconLeftMarginPercentage);
        rareIconLp.topMargin = rareIconLp.bottomMargin = CommonUtils.dp2px(rareIconTopMarginPercentage);
        rareIcon.setLayoutParams(rareIconLp);
        ViewGroup.MarginLayoutParams cardImageLp = (ViewGroup.MarginLayoutParams) cardImage.getLayoutParams();
        cardImageLp.leftMargin = cardImageLp.rightMargin = CommonUtils.dp2px(imageMarginLeftPercentage);
        cardImageLp.topMargin = CommonUtils.dp2px(imageMarginTopPercentage);
        cardImageLp.bottomMargin = CommonUtils.dp2px(imageMarginBottomPercentage);
        cardImage.setLayoutParams(cardImageLp);
        // setTextSize(float) takes scaled pixels, so the ratio is used directly as an sp size
        // rather than going through dp2px.
        nameText.setTextSize(textSize);
        ViewGroup.MarginLayoutParams nameTextLp = (ViewGroup.MarginLayoutParams) nameText.getLayoutParams();
        // The name's bottom margin reuses the image's top-margin value.
        nameTextLp.bottomMargin = CommonUtils.dp2px(imageMarginTopPercentage);
        nameText.setLayoutParams(nameTextLp);
    }
}
