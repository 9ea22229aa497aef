/*
 * Player frame around a TouchTxCloudVideoView with a cover, play button, seek bar, mm:ss time
 * labels, fullscreen button and a spinning loading indicator. It does not drive playback itself.
 * The owner pushes state in through setPlayState and the progress setters. The view reports
 * clicks, seek-bar drags and player outcomes back through VodPlayerListener. setPlayState's
 * integer decides which of the cover, video surface, play/pause icon and loading indicator are
 * visible. Progress values are formatted as seconds.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.education.R;
import com.calnelor.education.player.VodPlayerListener;

import java.util.Locale;

public class VodPlayerView extends RelativeLayout implements View.OnClickListener {
    /**
     * The last value given to setPlayState. The play button reports it unchanged, so the listener
     * decides whether a click means play or pause.
     */
    private int playState = 0;
    /**
     * Starts true and is flipped only by showControls and hideControls, which toggleControls picks
     * between.
     */
    private boolean controlsVisible = true;

    private VodPlayerListener playerListener;

    private TouchTxCloudVideoView videoView;

    private RelativeLayout controlsLayout;
    private RelativeLayout toggleLayout;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView fullscreenButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private LinearLayout loadingLayout;
    private ImageView loadingIcon;
    private LinearLayout bottomBar;
    private ImageView coverView;
    private Animation loadingAnimation;
    private Context context;

    private String videoPath; // 视频url
    /**
     * Guards showLoading so repeated calls start the rotation only once. hideLoading resets it.
     */
    private boolean loadingShown = false;
    /**
     * The total length in seconds for the "/mm:ss" label. It is 0, shown as "/00:00", until
     * setSeekProgressAndMax is called.
     */
    private int totalDuration;

    public VodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Sends the stored state rather than a toggled one. The icon changes only when the owner calls
     * setPlayState again.
     */
    private void onPlayClicked() {
        if (playerListener != null) {
            playerListener.onPlayStateChanged(playState);
        }
    }

    private void initView() {
        context = getContext();
        // With attachToRoot true, inflate returns this layout itself. As a result,
        // view.findViewById and the plain findViewById calls below search the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.my_video_view, this, true);
        bindViews(view);
    }

    private void bindViews(View view) {
        coverView = findViewById(R.id.iv_video_cover);
        toggleLayout = findViewById(R.id.toggleLayout);
        videoView = view.findViewById(R.id.vV_videoView);
        playButton = view.findViewById(R.id.ivPlay);
        seekBar = view.findViewById(R.id.seekBar);
        fullscreenButton = view.findViewById(R.id.fullscreenButton);
        totalTimeText = view.findViewById(R.id.totalTimeText);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        currentTimeText = view.findViewById(R.id.currentTimeText);
        controlsLayout = view.findViewById(R.id.controlsLayout);
        bottomBar = view.findViewById(R.id.bottomControlBar);
        loadingIcon = view.findViewById(R.id.ivLoading);

        toggleLayout.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Runs for user drags and for setProgress calls that change the value. The
                // current-time label therefore follows both.
                updateTimeText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Loading shows only when a listener exists to act on the drag. It stays until
                // setPlayState or hideLoading clears it.
                if (playerListener != null) {
                    showLoading();
                    playerListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerListener != null) {
                    playerListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    public void hideLoading() {
        // Works when nothing is showing: clearAnimation and hiding are harmless, and the null
        // check skips the cancel.
        loadingIcon.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
        loadingShown = false;
    }

    public void toggleControls() {
        // Flips based on the flag, not on the bars' actual visibility.
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void hideControls() {
        controlsVisible = false;
        bottomBar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
    }


    /**
     * Returns 0 when the bar is missing. Otherwise it returns the bar's value, which matches the
     * seconds shown in the label.
     */
    public int getCurProcess() {
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    public int getMaxProcess() {
        if (seekBar != null) {
            return seekBar.getMax();
        }
        return 0;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public TXCloudVideoView getmTXCloudVideoView() {
        return videoView;
    }

    /**
     * Only forwards completion. The state and visuals change when the owner calls setPlayState.
     */
    public void onPlayEnd() {
        if (playerListener != null) {
            playerListener.onPlayCompleted();
        }
    }

    public void showControls() {
        controlsVisible = true;
        bottomBar.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        // Repeated calls, from state 1 and from seek drags, return here. hideLoading then clears
        // any leftover animation before a fresh rotation is loaded.
        if (loadingShown) {
            return;
        }
        hideLoading();
        loadingShown = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
        loadingIcon.startAnimation(loadingAnimation);
    }

    /**
     * Also called by setPlayState(6), so onError can arrive from both paths.
     */
    public void onPlayError() {
        if (playerListener != null) {
            playerListener.onError();
        }
    }

    public void setPlayState(int playState) {
        this.playState = playState;
        // Hiding the cover first means every state except 0 and 5 ends with the cover hidden,
        // including values with no branch.
        coverView.setVisibility(GONE);
        // States 0 and 5 return to the cover with the surface hidden, the bar at 0 and the current
        // label at 00:00. The total label keeps totalDuration.
        if (this.playState == 0 || this.playState == 5) {  // 初始状态和结束处理
            coverView.setVisibility(VISIBLE);
            videoView.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.icon_vod_play);
            seekBar.setProgress(0);
            updateTimeText(0);
            hideLoading();
        } else if (this.playState == 3) {
            videoView.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.icon_vod_play);
            hideLoading();
        } else if (this.playState == 1) { // 加载时状态处理
            showLoading();
            playButton.setImageResource(R.drawable.icon_vod_pause);
            videoView.setVisibility(View.VISIBLE);
        } else if (this.playState == 2 || this.playState == 4) { // 播放和继续播放状态处理
            videoView.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.icon_vod_pause);
            hideLoading();
            if (playerListener != null) {
                playerListener.onPlayStarted();
            }
        } else if (this.playState == 6) {
            onPlayError();
            if (playerListener != null) {
                playerListener.onPlayStopped();
            }
        }
    }

    public void setSeekProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
        // Runs even when the bar is missing, so the label still updates. When the bar's value
        // changes, onProgressChanged formats it a second time.
        updateTimeText(progress);
    }

    public void setSeekProgressAndMax(int progress, int max) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
            // The progress is set before the max. totalDuration is updated whether or not the bar
            // exists, so the total label follows max.
            if (seekBar.getMax() != max) {
                seekBar.setMax(max);
            }
        }
        totalDuration = max;
        updateTimeText(progress);
    }

    /**
     * Formats seconds as mm:ss after dropping whole hours, e.g. 3725: 3725 % 3600 = 125, so 125 /
     * 60 = 2 and 125 % 60 = 5, giving 02:05. Locale.CHINA fixes the digits regardless of the
     * device locale.
     */
    public void updateTimeText(int progress) {
        if (currentTimeText != null) {
            currentTimeText.setText(String.format(Locale.CHINA, "%02d:%02d",
                    (progress % 3600) / 60,
                    (progress % 3600) % 60));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(
                    String.format(Locale.CHINA,
                            "/%02d:%02d",
                            (totalDuration % 3600) / 60,
                            (totalDuration % 3600) % 60));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the toggle area, play button and fullscreen button have this view as their
        // listener. Any other id does nothing.
        if (id == R.id.toggleLayout) {
            toggleControls();
        } else if (id == R.id.ivPlay) {
            onPlayClicked();
        } else if (id == R.id.fullscreenButton) {
            if (playerListener != null) {
                playerListener.onFullscreenClicked();
            }
        }
    }

    /**
     * Only stores the URL for getVideoPath. Nothing is loaded or played here.
     */
    public void setDataBean(String videoUrl) {
        this.videoPath = videoUrl;
    }

    /**
     * videoView is bound in the constructor, so the check matters only if the layout lacks that
     * id. In that case the listener is dropped.
     */
    public void setTxVideoListener(TouchTxCloudVideoView.VideoTouchListener listener) {
        if (videoView != null) {
            videoView.setTXVideoListener(listener);
        }
    }

    public void setVodPlayerInterface(VodPlayerListener listener) {
        this.playerListener = listener;
    }
}
