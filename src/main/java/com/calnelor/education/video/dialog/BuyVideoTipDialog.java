/*
 * Shows a purchase prompt dialog with a poster image for one MarketData item, plus a close button
 * and a buy button. The caller supplies the item at construction and a BuyVideoTipListener through
 * setListener. onCreate inflates the layout, loads the poster and wires the buttons. Neither
 * button dismisses the dialog itself, so what happens next is left to the listener.
 */
package com.calnelor.education.video.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.education.R;
import com.calnelor.education.study.model.MarketModel;

public class BuyVideoTipDialog extends AlertDialog {
    private BuyVideoTipListener listener;
    private ImageView posterView;
    private MarketModel.MarketData marketData;

    public BuyVideoTipDialog(@NonNull Context context, int themeResId, MarketModel.MarketData marketData) {
        super(context, R.style.BuyVideoTipDialog);
        this.marketData = marketData;
    }

    public void setListener(BuyVideoTipListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_video_tip);

        posterView = findViewById(R.id.image_poster_buy);

        // The resize query asks the image server for a width equal to 451dp in device pixels, so
        // the poster is fetched near its display size.
        ImageLoader.loadImage(getContext(), marketData.img_path + "?x-oss-process=image/resize,w_" + CommonUtils.dp2px(451.0F), posterView);

        ImageView cancelImg = findViewById(R.id.image_cancel);
        // Tapping the close icon and cancelling by back or an outside touch both end in the same
        // onCancel callback.
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        ImageView buyImg = findViewById(R.id.image_buy);
        buyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A buy is reported only when both a listener and an item are present.
                if (listener != null && marketData != null) {
                    listener.onBuy(marketData);
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public interface BuyVideoTipListener {
        void onCancel();

        void onBuy(MarketModel.MarketData marketData);
    }
}
