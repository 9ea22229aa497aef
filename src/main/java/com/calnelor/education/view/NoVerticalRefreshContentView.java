/*
 * Empty-content panel that shows an image, a message and a refresh button, and forwards button
 * clicks to a RefreshListener. It inflates its layout into itself and then resizes the children
 * from base sizes through ScreenAdapter. Setters change the image and the message, which can be
 * given as text or as a string resource.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.education.R;
import com.calnelor.education.common.screen.ScreenAdapter;

public class NoVerticalRefreshContentView extends RelativeLayout {

    private ImageView refreshButton;
    private ImageView noContentImage;
    private TextView noContentText;
    private RefreshListener refreshListener;
    private int defaultImageResId=R.mipmap.ui_empty_img1;

    /**
     * Uses the (Context, AttributeSet) form that layout inflation calls.
     */
    public NoVerticalRefreshContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.bj_layout_no_vertical_with_background, this);
        noContentImage = findViewById(R.id.bj_layout_no_vertical_background);
        noContentText = findViewById(R.id.bj_layout_no_vertical_title);
        refreshButton = findViewById(R.id.bj_layout_no_vertical_refresh);
        // A click with no listener set is ignored; the listener may be set at any time.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        applySizes();
    }

    private void applySizes() {

        ViewGroup.LayoutParams params = noContentImage.getLayoutParams();

        // The image is a 175 square scaled by heightRatio, while the text margin and size use
        // widthRatio.
        params.width = ScreenAdapter.scale(175, ScreenAdapter.heightRatio);
        params.height = ScreenAdapter.scale(175, ScreenAdapter.heightRatio);
        noContentImage.setLayoutParams(params);

        // These casts need the children's layout params to support margins.
        ViewGroup.MarginLayoutParams params2 = (MarginLayoutParams) noContentText.getLayoutParams();
        params2.topMargin = ScreenAdapter.scale(17, ScreenAdapter.widthRatio);
        noContentText.setLayoutParams(params2);
        // The PX unit makes the scaled value count as raw pixels instead of being scaled again as
        // sp.
        noContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(17, ScreenAdapter.widthRatio));

        ViewGroup.MarginLayoutParams params3 = (MarginLayoutParams) refreshButton.getLayoutParams();
        params3.width = ScreenAdapter.scale(122, ScreenAdapter.heightRatio);
        // Keeps the button's 122:39 shape; integer division truncates, so width 100 gives 3900 /
        // 122 = 31.
        params3.height = params3.width * 39 / 122;
        params3.topMargin = ScreenAdapter.scale(18, ScreenAdapter.widthRatio);
        refreshButton.setLayoutParams(params3);
    }


    public void setIRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setNoContentData(String content) {
        noContentText.setText(content);
    }
    public void setNoContentImg(int resId){
        noContentImage.setImageResource(resId);
    }
    /**
     * Takes a string resource ID instead of text.
     */
    public void setNoContentData(int res) {
        noContentText.setText(res);
    }

    /**
     * onRefresh runs on each refresh button click while a listener is set.
     */
    public interface RefreshListener {
        void onRefresh();
    }


}
