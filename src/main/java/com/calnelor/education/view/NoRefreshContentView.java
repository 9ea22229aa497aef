/*
 * An empty-state panel with an image, a message and a refresh button, inflated from its own
 * layout. Callers set the text and image through the setters. A tap on the refresh button is
 * forwarded to the RefreshListener registered with setIRefreshListener.
 */
package com.calnelor.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.education.R;

public class NoRefreshContentView extends RelativeLayout{

    private RefreshListener refreshListener;
    private ImageView noContentImage;
    private ImageView refreshBtn;
    private TextView noContentText;
    private int defaultImage = R.drawable.icon_default_missing_data;

    public NoRefreshContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.no_refresh_view, this);
        noContentImage = findViewById(R.id.iv_no_conent);
        noContentText = findViewById(R.id.tv_no_content);
        refreshBtn = findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set, or after it is set to null, do nothing.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setIRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setNoContentData(String str) {
        noContentText.setText(str);
    }

    public void setNoContentImg(int resId) {
        noContentImage.setImageResource(resId);
    }

    /**
     * Takes a string resource id, whereas the String overload shows its argument as given.
     */
    public void setNoContentData(int res) {
        noContentText.setText(res);
    }

    /**
     * Callback fired when the refresh button is tapped.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
