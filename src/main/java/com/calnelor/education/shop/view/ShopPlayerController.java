package com.calnelor.education.shop.view;

import android.os.Bundle;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.video.model.VideoBean;

/**
 * Drives one TXVodPlayer for the goods page's head video. It renders into the ShopVodPlayerView
 * or, while the page is scrolled away, into a small floating TXCloudVideoView. Status codes as
 * the views read them: 0 init, 1 starting, 2 playing, 3 paused, 4 resumed, 5 stopped.
 */
public class ShopPlayerController implements ITXVodPlayListener {
    private final TXVodPlayer player;
    private ShopVodPlayerView playerView;
    private ITXVodPlayListener floatListener;
    private String videoUrl;
    private int status;
    private int currentTime;
    private int duration;
    private boolean seeking;

    public ShopPlayerController() {
        player = new TXVodPlayer(AppGlobals.appContext);
        player.setVodListener(this);
        player.setAutoPlay(true);
    }

    public void setVideo(ShopVodPlayerView view, String url, String cover) {
        playerView = view;
        videoUrl = url;
        if (floatListener == null) player.setPlayerView(view.getmTXCloudVideoView());
    }

    public void startPlay() {
        player.setStartTime(0);
        startFrom(0);
    }

    private void startFrom(int seconds) {
        player.setStartTime(seconds);
        currentTime = seconds;
        if (player.startPlay(videoUrl) == 0) setStatus(1);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            setStatus(3);
        }
    }

    public void resume() {
        if (status == 3) {
            player.resume();
            setStatus(4);
        }
    }

    /** Stops playback; the view goes back to its cover. */
    public void stop(boolean clearFrame) {
        player.stopPlay(clearFrame);
        currentTime = 0;
        if (status != 0) setStatus(5);
    }

    public void seekTo(int seconds) {
        player.seek(seconds);
        currentTime = seconds;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public boolean isPlaying() {
        return status == 1 || status == 2 || status == 4;
    }

    public boolean isPaused() {
        return status == 3;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void switchToFloatView(TXCloudVideoView view, ITXVodPlayListener listener) {
        floatListener = listener;
        player.setPlayerView(view);
    }

    public void switchToPlayerView(ShopVodPlayerView view) {
        floatListener = null;
        playerView = view;
        player.setPlayerView(view.getmTXCloudVideoView());
    }

    /** Takes over where the full-screen player left: same video, its position, playing or not. */
    public void updatePlayState(VideoBean bean, int newStatus, int time) {
        if (bean == null || bean.videoUrl == null || !bean.videoUrl.equals(videoUrl)) return;
        boolean playing = newStatus == 1 || newStatus == 2 || newStatus == 4;
        if (newStatus == 0 || newStatus == 5) {
            stop(true);
        } else if (status == 0 || status == 5) {
            startFrom(time);
            if (!playing) {
                player.pause();
                setStatus(3);
            }
        } else {
            seekTo(time);
            if (playerView != null) playerView.updateProgress(time, duration);
            if (playing) resume();
            else pause();
        }
    }

    public void release() {
        player.stopPlay(true);
        player.setVodListener(null);
        floatListener = null;
        playerView = null;
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        if (playerView != null) playerView.updatePlayStatus(newStatus);
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            currentTime = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            if (!seeking && playerView != null) playerView.updateProgress(currentTime, duration);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            if (status == 1) setStatus(2);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            currentTime = 0;
            setStatus(5);
        }
        if (floatListener != null) floatListener.onPlayEvent(txVodPlayer, event, bundle);
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }
}
