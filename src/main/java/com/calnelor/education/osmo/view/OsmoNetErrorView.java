/*
 * A centered error panel that inflates its own layout, resizes the image, title and retry button
 * through ScreenAdapter, and forwards retry clicks to an optional listener. Sizing runs once per
 * instance, inside construction, so it reflects the ScreenAdapter scale values at that moment.
 */
package com.calnelor.education.osmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnelor.education.R;
import com.calnelor.education.common.screen.ScreenAdapter;

public class OsmoNetErrorView extends ConstraintLayout {

    private ImageView image;
    private TextView titleText;
    private TextView retryButton;

    private RetryListener listener;

    /**
     * Both constructors inflate and size the views, and neither takes only a Context, so code
     * creating this view must pass an AttributeSet, which may be null.
     */
    public OsmoNetErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OsmoNetErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot set to true, the inflated children are added directly to this layout,
        // and the returned view is this layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.osmo_net_error_layout, this, true);
        image = view.findViewById(R.id.osmo_net_error_image);
        titleText = view.findViewById(R.id.osmo_net_error_title);
        retryButton = view.findViewById(R.id.osmo_retry_button);
        adjustSizes();
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setListener has been called, or after it was set to null, does
                // nothing.
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    // Scales image, text and button to the screen while keeping their aspect ratios
    private void adjustSizes() {
        ViewGroup.LayoutParams imageParams = image.getLayoutParams();
        imageParams.width = ScreenAdapter.scale(90, ScreenAdapter.widthScale);
        // Integer arithmetic keeps the 90:72 ratio, rounded down; a scaled width of 135 gives a
        // height of 135 * 72 / 90 = 108.
        imageParams.height = imageParams.width * 72 / 90;
        image.setLayoutParams(imageParams);

        // This size also sets the retry button's text, so the title and the button always share
        // one text size.
        int titleSize = ScreenAdapter.scale(15, ScreenAdapter.sizeScale);
        // The cast requires the layout parameters to be margin-capable; ConstraintLayout's
        // parameters are.
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
        titleParams.topMargin = ScreenAdapter.scale(20, ScreenAdapter.sizeScale);
        titleText.setLayoutParams(titleParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) retryButton.getLayoutParams();
        buttonParams.width = ScreenAdapter.scale(94, ScreenAdapter.widthScale);
        // Here the ratio is 94:38; a width of 188 gives a height of 76.
        buttonParams.height = buttonParams.width * 38 / 94;
        buttonParams.topMargin = ScreenAdapter.scale(30, ScreenAdapter.sizeScale);
        retryButton.setLayoutParams(buttonParams);
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    public interface RetryListener {
        void onRetry();
    }
}
