/*
 * Shows an on-demand video in a layout that stacks a cover image, a cloud video surface, a play
 * button, a loading spinner and a bottom bar with a seek bar and mm:ss time labels. A host calls
 * setDataBean first, then calls updatePlayStatus and updateProgress as playback changes, and the
 * view turns each status into a set of visibilities and icons. Taps on the play buttons and the
 * full-screen button, and seek-bar drags, go to the VodPlayerInterface listener with the current
 * status. The host, not this view, starts, pauses or seeks playback. playStatus, isShowControl and
 * duration are shared by the click, toggle and time-formatting paths.
 */
package com.calnelor.education.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.education.R;
import com.calnelor.education.video.model.VideoBean;

import java.util.Locale;

/**
 * 商城视频播放器
 */
public class ShopVodPlayerView extends RelativeLayout implements View.OnClickListener {

    private VideoBean dataBean;
    private Context context;
    private RelativeLayout rlBottomView;
    private ImageView ivStart;

    private ImageView ivLoading;
    protected ImageView imageView;
    private TXCloudVideoView mTXCloudVideoView;
    private TextView tvCurrTime;
    private TextView tvEndTime;
    private ImageView imgVideoQuality;
    private ImageView imageFullScreen;
    private SeekBar seekBar;
    private FrameLayout controlLayout;

    /**
     * Last status given to updatePlayStatus. It starts at 0 and is passed unchanged to the play
     * and full-screen callbacks.
     */
    private int playStatus = 0;
    private VodPlayerInterface playerInterface;
    private Animation animationLoading;
    /**
     * Whether the play button and control layer are currently shown; onVideoAreaClicked reads it
     * to choose between showing and hiding them.
     */
    private boolean isShowControl = true;
    /**
     * Set by setDataBean. A value of 1 selects the compact bar with the full-screen button, and
     * any other value selects the full-width bar.
     */
    private int displayMode = 0;
    //时长 s
    private int duration;
    /**
     * Background strip behind the bottom bar, shown and hidden together with rlBottomView.
     */
    private View view;

    /**
     * Both constructors take an AttributeSet and inflate the same layout, so the view is built
     * from XML.
     */
    public ShopVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShopVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The context field is assigned inside this call because showLoading later loads its
        // animation from it. With attachToRoot true, inflate returns this view, so the lookups
        // below search the inflated children.
        View mRootView = LayoutInflater.from(context = getContext()).inflate(
                R.layout.item_vodplayer_base, this, true);
        bindViews(mRootView);
    }

    private void bindViews(View mRootView) {
        controlLayout = mRootView.findViewById(R.id.rl_root_control);
        RelativeLayout bottomLayout = mRootView.findViewById(R.id.rl_bottom_layout);
        mTXCloudVideoView = mRootView.findViewById(
                R.id.video_view);
        tvCurrTime = mRootView.findViewById(R.id.tv_current);
        ivStart = mRootView.findViewById(R.id.iv_start);
        imageFullScreen = mRootView.findViewById(
                R.id.image_full_screen);
        seekBar = mRootView.findViewById(R.id.seek_progress);
        imageView = mRootView.findViewById(R.id.imageView);
        rlBottomView = mRootView.findViewById(R.id.rl_bottom_view);
        tvEndTime = mRootView.findViewById(R.id.tv_end_time);
        imgVideoQuality = mRootView.findViewById(R.id.img_video_quality);
        ivLoading = mRootView.findViewById(R.id.img_loading);
        view = mRootView.findViewById(R.id.view_bottom_bg);
        // The bottom bar starts hidden until a status of 2 or 4, or a call to showControls,
        // reveals it.
        hideBottomBar();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for user drags and for setProgress calls alike, so the current-time
                // label follows both seeking and updateProgress.
                updateTimeText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Seek start and stop are only forwarded; the listener reads the seek bar and
                // performs the seek itself.
                if (playerInterface != null) {
                    playerInterface.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerInterface != null) {
                    playerInterface.onStopTrackingTouch(seekBar);
                }
            }
        });
        // The large start button and the small bar button both report a play click, and a tap on
        // the video surface toggles the controls.
        ivStart.setOnClickListener(this);
        imgVideoQuality.setOnClickListener(this);

        mTXCloudVideoView.setOnClickListener(this);
        imageFullScreen.setOnClickListener(this);
    }

    /**
     * 设置播放视频的状态，控制播放按钮和加载是否显示
     */
    public void updatePlayStatus(int status) {
        Logger.debug("devtag", "updatePlayStatus status = " + status);
        playStatus = status;
        // The button and control layer are made visible before branching. A status outside 0 to 5
        // changes nothing else, so only these two take effect for it.
        ivStart.setVisibility(VISIBLE);
        controlLayout.setVisibility(VISIBLE);
        // Statuses 0 and 5 reset the view: the video surface is hidden behind the cover image,
        // progress and current time return to 0, and the play icon is shown.
        if (playStatus == 0 || playStatus == 5) {
            mTXCloudVideoView.setVisibility(GONE);
            ivStart.setVisibility(VISIBLE);
            controlLayout.setVisibility(VISIBLE);
            ivStart.setImageResource(R.mipmap.btn_play);
            imgVideoQuality.setImageResource(R.mipmap.btn_play_s);
            isShowControl = true;
            imageView.setVisibility(View.VISIBLE);
            //进度条清空
            seekBar.setProgress(0);
            //播放时长清空
            updateTimeText(0);
            hideLoading();
        } else if (playStatus == 3) {
            // Status 3 keeps the video surface visible with the play icon and controls showing,
            // and leaves the cover image as it was.
            mTXCloudVideoView.setVisibility(VISIBLE);
            isShowControl = true;
            ivStart.setVisibility(VISIBLE);
            controlLayout.setVisibility(VISIBLE);
            ivStart.setImageResource(R.mipmap.btn_play);
            imgVideoQuality.setImageResource(R.mipmap.btn_play_s);
            hideLoading();
        } else if (playStatus == 1) {
            // Status 1 shows the spinner and hides the controls and the cover. The spinner stays
            // until a later status clears it, or until updateProgress reports a position above 0.
            showLoading();
            ivStart.setImageResource(R.mipmap.btn_pause);
            imgVideoQuality.setImageResource(R.mipmap.btn_pause_s);
            ivStart.setVisibility(GONE);
            controlLayout.setVisibility(GONE);
            isShowControl = false;
            mTXCloudVideoView.setVisibility(VISIBLE);
            imageView.setVisibility(View.GONE);
        } else if (playStatus == 2 || playStatus == 4) {
            // Statuses 2 and 4 show the pause icon and hide the central controls but keep the
            // bottom bar. They also report onControlsShow(false) to the listener.
            mTXCloudVideoView.setVisibility(VISIBLE);
            ivStart.setImageResource(R.mipmap.btn_pause);
            imgVideoQuality.setImageResource(R.mipmap.btn_pause_s);
            ivStart.setVisibility(GONE);
            controlLayout.setVisibility(GONE);
            isShowControl = false;
            imageView.setVisibility(View.GONE);
            rlBottomView.setVisibility(VISIBLE);
            view.setVisibility(VISIBLE);
            if (playerInterface != null) {
                playerInterface.onControlsShow(false);
            }
            hideLoading();
        }
    }

    /**
     * 自定义加载动画
     */
    public void showLoading() {
        // Clearing first cancels any running spinner animation, so repeated calls do not stack
        // animations.
        hideLoading();
        ivLoading.setVisibility(View.VISIBLE);
        animationLoading = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        ivLoading.startAnimation(animationLoading);
    }

    public void hideLoading() {
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
        // Cancelling and dropping the animation lets the next showLoading start a fresh one.
        if (animationLoading != null) {
            animationLoading.cancel();
            animationLoading = null;
        }
    }

    /**
     * 普通模式约束控制栏
     */
    private void applyCompactLayout() {
        // Widens the end-time label's right margin to 47dp while the full-screen button is
        // visible. applyFullLayout hides the button and sets the margin back to 15dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvEndTime.getLayoutParams();
        imageFullScreen.setVisibility(VISIBLE);
        layoutParams.rightMargin = CommonUtils.dp2px(47F);
        tvEndTime.setLayoutParams(layoutParams);
    }

    /**
     * 全屏模式约束控制栏
     */
    public void applyFullLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvEndTime.getLayoutParams();
        imageFullScreen.setVisibility(GONE);
        layoutParams.rightMargin = CommonUtils.dp2px(15F);
        tvEndTime.setLayoutParams(layoutParams);
    }

    /**
     * 控制栏显示模式
     */
    private void updateLayoutMode() {
        // Returns without change when the full-screen button was not found in the layout.
        if (imageFullScreen == null) {
            return;
        }
        if (displayMode == 1) {//普通模式
            applyCompactLayout();
        } else {//全屏模式
            applyFullLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the view only forwards the click, and the listener decides what
        // to do for the current status.
        if (v.getId() == R.id.image_full_screen) {  //全屏
            notifyFullscreenAction();
        } else if (v.getId() == R.id.iv_start || v.getId() == R.id.img_video_quality) {  //开始/暂停
            notifyPlayAction();
        } else if (v.getId() == R.id.video_view) { //控制层展示/隐藏
            onVideoAreaClicked();
        }
    }

    public void onVideoAreaClicked() {
        // Toggling works only for statuses 1 to 4, so taps on the video are ignored at 0, 5 or any
        // other value. The flag given to showControls is true only for status 3.
        if (playStatus == 1 || playStatus == 2
                || playStatus == 4 || playStatus == 3) {
            if (!isShowControl) {
                showControls(playStatus == 3);
            } else {
                hideControls();
            }
        }
    }

    public void showControls(boolean isFullScreen) {
        // Shows the bottom bar as well as the central controls, then passes the given flag to the
        // listener.
        isShowControl = true;
        ivStart.setVisibility(VISIBLE);
        controlLayout.setVisibility(VISIBLE);
        rlBottomView.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
        if (playerInterface != null) {
            playerInterface.onControlsShow(isFullScreen);

        }
    }

    public void hideControls() {
        // At status 5 the controls are never hidden, so the play button stays available.
        if (playStatus != 5) {
            isShowControl = false;
            ivStart.setVisibility(GONE);
            controlLayout.setVisibility(GONE);
            rlBottomView.setVisibility(GONE);
            view.setVisibility(GONE);
        }
    }

    public void hideBottomBar() {
        rlBottomView.setVisibility(GONE);
        view.setVisibility(GONE);
    }

    private void notifyFullscreenAction() {
        if (playerInterface != null) {
            playerInterface.onFullScreenClick(playStatus);
        }
    }

    private void notifyPlayAction() {
        if (playerInterface != null) {
            playerInterface.onPlayClick(playStatus);
        }
    }

    public void updateProgress(int currTime, int endTime) {
        if (seekBar != null) {
            // The maximum is set first, so a position above the old maximum is not clamped to it.
            if (seekBar.getMax() != endTime) {
                seekBar.setMax(endTime);
            }
            seekBar.setProgress(currTime);
        }
        // A negative end time is stored as 0; for example, endTime -1 gives an end label of 00:00.
        duration = Math.max(endTime, 0);
        updateTimeText(currTime);
        // The first position above 0 counts as playback having started, so any visible spinner is
        // hidden then.
        if (currTime > 0 && ivLoading.getVisibility() != View.GONE) {
            hideLoading();
        }
    }

    public void updateTimeText(int currTime) {
        if (tvCurrTime != null) {
            // Hours are dropped by the modulo 3600: 3725 seconds becomes 125, shown as 02:05. The
            // fixed locale keeps the output independent of the device's default locale.
            tvCurrTime.setText(String.format(Locale.CHINA, "%02d:%02d", (currTime % 3600) / 60, (currTime % 3600) % 60));
        }
        if (tvEndTime != null) {
            // The end label reads the duration field, which stays 0 until updateProgress first
            // runs, so it shows 00:00 before then.
            tvEndTime.setText(String.format(Locale.CHINA, "%02d:%02d", (duration % 3600) / 60, (duration % 3600) % 60));
        }
    }

    public int getCurProcess() {
        // Progress is in the same units as the positions given to updateProgress, or 0 when the
        // seek bar is missing.
        return seekBar != null ? seekBar.getProgress() : 0;
    }

    public void setDataBean(VideoBean dataBean, int mode) {
        Logger.debug("devtag", "setDataBean");
        this.dataBean = dataBean;
        this.displayMode = mode;
        // The layout mode is applied only here, so changing the mode needs another setDataBean
        // call. dataBean must not be null.
        updateLayoutMode();
        // The cover URL gets a resize query sized to the screen width; a width of 1080 appends
        // ?x-oss-process=image/resize,w_1080.
        ImageLoader.loadImage(getContext(), this.dataBean.cover + "?x-oss-process=image/resize,w_" + AppGlobals.screenWidth, imageView);
        imageView.setVisibility(View.VISIBLE);
    }

    public String getVideoPath() {
        // Reads the bean stored by setDataBean, so that call must come first.
        return dataBean.videoUrl;

    }

    public float getSeekBarWidth() {
        // Falls back to 100 when the seek bar was not found.
        return seekBar != null ? seekBar.getWidth() : 100.0F;
    }

    public TXCloudVideoView getmTXCloudVideoView() {
        return mTXCloudVideoView;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public VideoBean getDataBean() {
        return dataBean;
    }

    public void setVodPlayerInterface(VodPlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }
}
