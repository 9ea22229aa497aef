/*
 * Draws the controls for one shop video over a TouchTxCloudVideoView: cover image, play and full
 * buttons, a seek bar with current and total times, a centre start icon and a lock icon. The view
 * holds no player. Callers push state in through updatePlayStatus and setProgress, and user
 * actions go out through VodPlayerInterface: play and full clicks report the current playStatus,
 * and seek bar touches are forwarded. setData stores the VideoBean and player mode, lays out the
 * bottom bar for that mode and loads the cover.
 */
package com.calnelor.education.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.education.R;
import com.calnelor.education.video.model.VideoBean;
import com.calnelor.education.video.view.TouchTxCloudVideoView;

import java.util.Locale;

public class FullShopVodPlayerView extends RelativeLayout implements View.OnClickListener {

    protected ImageView coverImage;
    private TouchTxCloudVideoView videoView;
    private VideoBean dataBean;   //播放数据

    private RelativeLayout controlRL;
    private ImageView playImage;
    private SeekBar skbProgress;
    private TextView currentTimeTv;
    private TextView totalTimeTv;
    private ImageView fullImage;
    /**
     * The total shown in totalTimeTv. It starts at 0, and setProgress clamps it to at least 0.
     */
    private int duration;   //视频时长
    private Context context;
    /**
     * Kept so that hideCenterIcon can cancel the running animation.
     */
    private Animation mAnimation;  //中间Icon的动画
    private ImageView screenImage;  //屏幕模式切换按钮
    private VodPlayerInterface vodPlayerInterface;
    /**
     * Status code pushed in by updatePlayStatus: 0 and 5 show the cover, 1 the centre icon, 2 and
     * 4 the playing layout, and 3 the paused one.
     */
    private int playStatus = 0;//视频播放状态
    private ImageView imgStartPlay;
    /**
     * Whether the controls count as shown; onVideoClicked reads it to choose between showing and
     * hiding them.
     */
    private boolean controllerShow = true;

    /**
     * Only 1 selects the fullscreen layout in refreshLayout; any other value gives the normal one.
     */
    private int playerMode = 0;  //播放器模式 1全屏
    private View lockScreenImg; //锁屏图标

    public FullShopVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FullShopVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Sends the current playStatus rather than a new state, so the receiver decides what a click
     * means for that status.
     */
    private void notifyPlayClicked() {
        if (vodPlayerInterface != null) {
            vodPlayerInterface.onPlayerState(playStatus);
        }
    }

    private void notifyScreenClicked() {
        if (vodPlayerInterface != null) {
            vodPlayerInterface.onScreenClicked(playStatus);
        }
    }

    private void initView() {
        context = getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_full_shop_vod_player, this, true);
        bindViews(inflate);

    }

    private void bindViews(View inflate) {
        RelativeLayout rlContainer = inflate.findViewById(R.id.rl_container);
        videoView = inflate.findViewById(R.id.txcvv_video);
        currentTimeTv = inflate.findViewById(R.id.tv_current_time);
        playImage = inflate.findViewById(R.id.iv_play);
        screenImage = inflate.findViewById(R.id.iv_screen);
        skbProgress = inflate.findViewById(R.id.skb_progress);
        coverImage = inflate.findViewById(R.id.iv_cover);
        controlRL = inflate.findViewById(R.id.rl_control);
        totalTimeTv = inflate.findViewById(R.id.tv_total_time);
        imgStartPlay = inflate.findViewById(R.id.img_start_play);
        fullImage = inflate.findViewById(R.id.iv_full);
        lockScreenImg = inflate.findViewById(R.id.iv_lock_screen);


        // The control bar and lock icon start hidden until a status change or a video tap shows
        // them.
        hideBottomControls();

        skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress alike, so the time text follows either
                // one.
                updateTimeText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (vodPlayerInterface != null) vodPlayerInterface.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (vodPlayerInterface != null) vodPlayerInterface.onStopTrackingTouch(seekBar);
            }

        });

        playImage.setOnClickListener(this);
        fullImage.setOnClickListener(this);
        // Taps on the video surface go to onVideoClicked; the video's touch listener is set
        // separately through setTxVideoListener.
        videoView.setOnClickListener(this);
        screenImage.setOnClickListener(this);
    }


    /**
     * 转换进入全屏状态的布局
     */
    private void showFullscreenLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) totalTimeTv.getLayoutParams();
        screenImage.setVisibility(View.VISIBLE);

        // 47 dp leaves room on the right for the screen button that is now visible; the normal
        // layout uses 15 dp.
        layoutParams.rightMargin = CommonUtils.dp2px(47.0F);
        totalTimeTv.setLayoutParams(layoutParams);
    }

    /**
     * 根据播放器模式刷新布局
     */
    private void refreshLayout() {
        // Skips the layout change if the screen button was not found in the inflated layout.
        if (screenImage == null) return;
        if (playerMode == 1) {
            showFullscreenLayout();
        } else {
            resetLayoutMargins();
        }
    }

    public void hideCenterIcon() {
        // Clears the view's animation and also cancels the stored one, so a later showCenterIcon
        // starts from a clean state.
        imgStartPlay.clearAnimation();
        imgStartPlay.setVisibility(GONE);
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }

    }

    public void onVideoClicked() {
        // Status 0, status 5 and unknown codes ignore taps. In paused status 3, the interface is
        // told the play button is visible.
        if (playStatus == 1
                || playStatus == 2
                || playStatus == 4
                || playStatus == 3) {
            if (!controllerShow) {
                showControls(playStatus == 3);
            } else {
                hideControls();
            }
        }
    }

    public void hideControls() {
        controllerShow = false;
        playImage.setVisibility(GONE);
        controlRL.setVisibility(GONE);
        lockScreenImg.setVisibility(GONE);
    }

    /**
     * 转换退出全屏状态的布局
     */
    public void resetLayoutMargins() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) totalTimeTv.getLayoutParams();
        screenImage.setVisibility(View.GONE);
        layoutParams.rightMargin = CommonUtils.dp2px(15.0F);
        totalTimeTv.setLayoutParams(layoutParams);
    }

    public int getCurProcess() {
        if (skbProgress != null) {
            return skbProgress.getProgress();
        }
        return 0;
    }


    public VideoBean getDataBean() {
        return dataBean;
    }

    public int getPlayStatus() {
        return playStatus;
    }


    public float getSeekBarWidth() {
        // Returns 100 when there is no seek bar; before layout, getWidth can still give 0.
        if (skbProgress == null) return 100;
        return skbProgress.getWidth();
    }

    public String getVideoPath() {
        // Needs setData to have run first, since dataBean is read without a null check.
        return dataBean.videoUrl;
    }

    public TouchTxCloudVideoView getmTXCloudVideoView() {
        return videoView;
    }

    public void hideBottomControls() {
        // Unlike hideControls, this leaves the play button and controllerShow as they are.
        controlRL.setVisibility(GONE);
        lockScreenImg.setVisibility(GONE);
    }

    /**
     * 设置数据，刷新布局并加载封面
     */
    public void setData(VideoBean dataBean, int playerMode) {
        Logger.debug("kaiwen", "setDataBean");
        this.dataBean = dataBean;
        this.playerMode = playerMode;

        refreshLayout();
        // dataBean must be non-null here. A resize parameter with the screen width, e.g. w_1080,
        // is appended to the cover URL so that the loaded image matches the screen.
        ImageLoader.loadImage(getContext(), this.dataBean.cover + "?x-oss-process=image/resize,w_" + AppGlobals.screenWidth, coverImage);

        // The cover stays visible until status 1, 2 or 4 hides it.
        coverImage.setVisibility(VISIBLE);
    }


    /**
     * playBtnVisible only goes to the interface; the play button itself is shown regardless.
     */
    public void showControls(boolean playBtnVisible) {
        controllerShow = true;
        playImage.setVisibility(VISIBLE);
        controlRL.setVisibility(VISIBLE);
        lockScreenImg.setVisibility(VISIBLE);
        if (vodPlayerInterface != null) {
            vodPlayerInterface.onControlsVisibilityChanged(playBtnVisible);
        }
    }

    /**
     * 显示中间的Icon并播放动画
     */
    public void showCenterIcon() {

        // If CommonUtils.isFastDoubleClick() reports a repeat, the icon and its animation are left
        // as they are.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Resets any previous icon animation before loading a new one, so only one runs at a time.
        hideCenterIcon();
        imgStartPlay.setVisibility(View.VISIBLE);
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_video_center_icon);
        imgStartPlay.startAnimation(mAnimation);  //设置动画
    }

    public void updatePlayStatus(int status) {

        Logger.debug("kaiwen", "updatePlayStatus status = " + status);
        playStatus = status;
        // Every status first makes the play button visible, and the branches for statuses 1, 2 and
        // 4 hide it again.
        playImage.setVisibility(VISIBLE);

        // Back to the start: video hidden, cover shown, progress and current time reset to 0,
        // while the total time keeps the last duration.
        if (playStatus == 0 || playStatus == 5) {
            videoView.setVisibility(GONE);
            playImage.setVisibility(VISIBLE);
            playImage.setImageResource(R.mipmap.icon_pause);
            fullImage.setImageResource(R.mipmap.icon_full_pause);
            controllerShow = true;
            coverImage.setVisibility(VISIBLE);
            skbProgress.setProgress(0);
            updateTimeText(0);
            hideCenterIcon();
        } else if (playStatus == 3) { //暂停
            videoView.setVisibility(VISIBLE);
            controllerShow = true;
            playImage.setVisibility(VISIBLE);
            playImage.setImageResource(R.mipmap.icon_pause);
            fullImage.setImageResource(R.mipmap.icon_full_pause);
            hideCenterIcon();
        } else if (playStatus == 2 || playStatus == 4) { // 播放
            videoView.setVisibility(VISIBLE);
            playImage.setImageResource(R.mipmap.icon_play);
            fullImage.setImageResource(R.mipmap.icon_full_play);
            playImage.setVisibility(GONE);
            controllerShow = false;
            coverImage.setVisibility(GONE);
            controlRL.setVisibility(VISIBLE);
            lockScreenImg.setVisibility(VISIBLE);
            if (vodPlayerInterface != null) vodPlayerInterface.onControlsVisibilityChanged(false);
            hideCenterIcon();
        } else if (playStatus == 1) {
            showCenterIcon();
            playImage.setImageResource(R.mipmap.icon_play);
            fullImage.setImageResource(R.mipmap.icon_full_play);
            playImage.setVisibility(GONE);
            controllerShow = false;
            videoView.setVisibility(VISIBLE);
            coverImage.setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Both buttons mean the same to the interface: report the current status.
        if (v.getId() == R.id.iv_play || v.getId() == R.id.iv_full) {
            notifyPlayClicked();
        } else if (v.getId() == R.id.txcvv_video) {
            onVideoClicked();
        } else if (v.getId() == R.id.iv_screen) {
            notifyScreenClicked();
        }
    }


    public void setProgress(int  progress, int duration) {
        if (skbProgress != null) {
            skbProgress.setProgress(progress);
            // The max is reset only when it changes, and the new progress is set before it.
            if(skbProgress.getMax() != duration){
                skbProgress.setMax(duration);
            }
        }
        // A negative duration is shown as 00:00.
        this.duration = Math.max(duration, 0);

        updateTimeText(progress);
    }

    public void updateTimeText(int progress) {
        if (currentTimeTv != null) {
            // Splits a value into minutes and seconds after dropping whole multiples of 3600, so
            // 125 gives 02:05 and 3725 also gives 02:05. The fixed locale keeps plain digits
            // whatever the device language.
            currentTimeTv.setText(String.format(Locale.CHINA, "%02d:%02d", (progress % 3600) / 60, (progress % 3600) % 60));
        }
        if (totalTimeTv != null) {
            totalTimeTv.setText(String.format(Locale.CHINA, "%02d:%02d", (duration % 3600) / 60, (duration % 3600) % 60));
        }
    }

    public void setTxVideoListener(TouchTxCloudVideoView.VideoTouchListener txVideoListener) {
        if (videoView != null) {
            videoView.setTXVideoListener(txVideoListener);
        }
    }

    public void setVodPlayerInterface(VodPlayerInterface vodPlayerInterface) {
        this.vodPlayerInterface = vodPlayerInterface;
    }

}
