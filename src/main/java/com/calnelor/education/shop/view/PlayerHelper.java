package com.calnelor.education.shop.view;

import android.os.Bundle;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.calnelor.baselib.core.AppGlobals;

/**
 * Drives one TXVodPlayer for the full-screen FullShopVodPlayerView, with the same status codes
 * (0 init, 1 starting, 2 playing, 3 paused, 4 resumed, 5 stopped). The end of the video calls
 * PlayerCallback.onFinish.
 */
public class PlayerHelper implements ITXVodPlayListener {
    private final TXVodPlayer player;
    private FullShopVodPlayerView playerView;
    private PlayerCallback callback;
    private String videoUrl;
    private int startTime;
    private int status;
    private int currentTime;
    private int duration;
    private boolean seeking;

    public PlayerHelper() {
        player = new TXVodPlayer(AppGlobals.appContext);
        player.setVodListener(this);
        player.setAutoPlay(true);
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void init(FullShopVodPlayerView view, String url, String cover) {
        playerView = view;
        videoUrl = url;
        player.setPlayerView(view.getmTXCloudVideoView());
    }

    public void setStartTime(int seconds) {
        startTime = seconds;
        currentTime = seconds;
    }

    public void play() {
        player.setStartTime(startTime);
        currentTime = startTime;
        if (player.startPlay(videoUrl) == 0) setStatus(1);
        startTime = 0;
    }

    public void pause() {
        if (status == 1 || status == 2 || status == 4) {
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

    public void seekTo(int seconds) {
        player.seek(seconds);
        currentTime = seconds;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public int getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void release() {
        player.stopPlay(true);
        player.setVodListener(null);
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
            if (!seeking && playerView != null) playerView.setProgress(currentTime, duration);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            if (status == 1) setStatus(2);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            currentTime = 0;
            setStatus(5);
            if (callback != null) callback.onFinish();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }

    public interface PlayerCallback {
        void onFinish();
    }
}
