/*
 * Error overlay for the player. showError picks the message and icon by type. The retry text and
 * close icon forward their clicks to an ErrorListener. No timer runs here; the overlay waits for a
 * click, and clicks do nothing while no listener is set.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calnelor.education.R;

public class VideoErrorView extends LinearLayout {
    private TextView retryText;
    private TextView messageText;
    private ImageView iconView;
    private View closeView;

    /**
     * Read at click time, so a listener set after inflation still receives the clicks.
     */
    private ErrorListener errorListener;

    public VideoErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_error, this);
        retryText = view.findViewById(R.id.text_retry);
        messageText = view.findViewById(R.id.text_message);
        iconView = view.findViewById(R.id.image_error);
        closeView = view.findViewById(R.id.image_close);

        // Retry only reports the click. Any retry work and hiding this view are left to the
        // listener.
        retryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorListener != null) {
                    errorListener.onRetry();
                }
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorListener != null) {
                    errorListener.onClose();
                }
            }
        });
    }

    public void showError(int type) {
        // messageText is null only when the layout lacks the view, and then showError changes
        // nothing.
        if(messageText == null){
            return;
        }
        // Types 1 and 2 set both the text and the icon. Any other type leaves the previous message
        // and icon on screen.
        if (type == 1) {
            messageText.setText(R.string.play_full_view_end);
            iconView.setImageResource(R.drawable.iv_error);
        } else if (type == 2) {
            messageText.setText(R.string.play_history_end);
            iconView.setImageResource(R.drawable.iv_error_book);
        }
    }

    /**
     * May be replaced or set to null at any time. Each click checks the current value.
     */
    public void setVideoErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface ErrorListener {
        void onRetry();

        void onClose();
    }
}
