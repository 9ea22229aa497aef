/*
 * Fills the end-of-video overlay with an icon and title chosen by showTip's type and runs its
 * countdown. Nothing counts down until showTip is called. showTip stores the type passed to every
 * callback and restarts the timer. The timer, the click handlers and detaching all share
 * countDownTimer, and cancelCountdown clears it so only one timer is ever live.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calnelor.baselib.core.Logger;
import com.calnelor.education.R;
import com.calnelor.education.player.PlayerEventListener;

/**
 * End-of-video overlay with a 5 s countdown. Every outcome goes to PlayerEventListener with the
 * current tipType: next and timeout call onPlayNext, exit calls onExit, share calls onReplay, and
 * close calls onClose.
 */
public class VideoEndTipView extends LinearLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView titleText;
    private LinearLayout playNextLayout;
    private LinearLayout exitLayout;
    private LinearLayout shareLayout;
    private TextView countdownText;
    private View closeView;

    /**
     * Null when no countdown is running. It is set by startCountdown and cleared by
     * cancelCountdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * May stay null, in which case the timeout and clicks only cancel the timer.
     */
    private PlayerEventListener endListener;
    /**
     * Stored by showTip and passed unchanged to every listener callback. It is 0 until the first
     * showTip.
     */
    private int tipType;

    public VideoEndTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoEndTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_end_tip, this);
        titleText = view.findViewById(R.id.text_title);
        iconView = view.findViewById(R.id.image_icon);
        playNextLayout = view.findViewById(R.id.layout_next);
        exitLayout = view.findViewById(R.id.layout_exit);
        shareLayout = view.findViewById(R.id.layout_share);
        countdownText = view.findViewById(R.id.text_countdown);
        closeView = view.findViewById(R.id.image_close);

        playNextLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void startCountdown() {
        // Cancelling first means a repeated showTip restarts at 5 s rather than leaving two timers
        // that would each report onPlayNext.
        cancelCountdown();
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log("yunli", "onTick millisUntilFinished = " + millisUntilFinished);
                // Shows whole seconds left by integer division, e.g. 3400 ms left shows "3s".
                countdownText.setText(String.format("%ds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // With no listener set, the timeout ends silently and the overlay stays as it is.
                if (endListener != null) {
                    endListener.onPlayNext(tipType);
                }
            }
        };
        countDownTimer.start();
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field lets later cancels do nothing and lets startCountdown build a
            // fresh timer.
            countDownTimer = null;
        }
    }

    public void showTip(int type) {
        // A null title means the layout gave no such view. Then the type is not stored and no
        // timer starts.
        if (titleText == null) {
            return;
        }
        tipType = type;
        // Types other than 1 and 2 leave the icon and title as they were, but still store the type
        // and start the countdown.
        if (type == 1) {
            iconView.setImageResource(R.drawable.iv_tip_full);
            titleText.setText(R.string.current_is_completed);
        } else if (type == 2) {
            iconView.setImageResource(R.drawable.iv_tip_trysee);
            titleText.setText(R.string.play_finished);
        }

        startCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_next:
                // Next, exit, share and close cancel the timer before reporting, so the timeout
                // callback does not fire afterwards.
                cancelCountdown();
                if (endListener != null) {
                    endListener.onPlayNext(tipType);
                }
                break;
            case R.id.layout_exit:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onExit(tipType);
                }
                break;
            case R.id.layout_share:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onReplay(tipType);
                }
                break;
            case R.id.image_close:
                cancelCountdown();
                if (endListener != null) {
                    endListener.onClose(tipType);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops a timer that would otherwise report onPlayNext for an overlay
        // no longer on screen.
        cancelCountdown();
    }

    public void setVideoEndListener(PlayerEventListener endListener) {
        this.endListener = endListener;
    }
}
