/*
 * Plays one URL on the shared TXVodPlayer and moves the rendering between the page's player view
 * and a floating view. While floating, it also forwards every player event to the float's
 * listener. updatePlayState brings this player to the state reported by the full-screen player for
 * the same URL.
 */
package com.calnelor.education.shop.view;

import android.os.Bundle;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.education.video.model.VideoBean;

/**
 * Drives the goods page's head video (ShopVodPlayer's status codes). It renders into the
 * ShopVodPlayerView or, while the page is scrolled away, into a small floating TXCloudVideoView.
 */
public class ShopPlayerController extends ShopVodPlayer {
    private ShopVodPlayerView playerView;
    /**
     * Non-null exactly while the floating view is active.
     */
    private ITXVodPlayListener floatListener;

    public void setVideo(ShopVodPlayerView view, String url, String cover) {
        playerView = view;
        videoUrl = url;
        // While floating, the new view is only remembered; switchToPlayerView attaches it later.
        if (floatListener == null) player.setPlayerView(view.getmTXCloudVideoView());
    }

    public void startPlay() {
        startFrom(0);
    }

    /** Stops playback; the view goes back to its cover. */
    public void stop(boolean clearFrame) {
        player.stopPlay(clearFrame);
        currentTime = 0;
        // A player that never started stays at 0; any other state becomes 5 (stopped).
        if (status != 0) setStatus(5);
    }

    public boolean isPaused() {
        return status == 3;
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
        // A different or missing URL is ignored.
        if (bean == null || bean.videoUrl == null || !bean.videoUrl.equals(videoUrl)) return;
        boolean playing = newStatus == 1 || newStatus == 2 || newStatus == 4;
        // Statuses 0 and 5 mean the full-screen player is not playing, so this player stops and
        // clears its frame.
        if (newStatus == 0 || newStatus == 5) {
            stop(true);
        } else if (status == 0 || status == 5) {
            startFrom(time);
            if (!playing) {
                player.pause();
                setStatus(3);
            }
        } else {
            // If this player is already running, it seeks and shows the position at once, then
            // resumes or pauses. resume acts only from 3 and pause only while playing, so the
            // matching state is left alone.
            seekTo(time);
            if (playerView != null) playerView.updateProgress(time, duration);
            if (playing) resume();
            else pause();
        }
    }

    @Override
    public void release() {
        super.release();
        floatListener = null;
        // The listener is cleared so that no further events are forwarded after release.
        playerView = null;
    }

    @Override
    protected void showStatus(int status) {
        if (playerView != null) playerView.updatePlayStatus(status);
    }

    @Override
    protected void showProgress(int current, int duration) {
        if (playerView != null) playerView.updateProgress(current, duration);
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        super.onPlayEvent(txVodPlayer, event, bundle);
        // The base class handles the event first, so the float listener sees the status and time
        // already updated.
        if (floatListener != null) floatListener.onPlayEvent(txVodPlayer, event, bundle);
    }
}
