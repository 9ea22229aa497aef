/*
 * Owns one TXVodPlayer, created on the first startPlay, and plays videoPath into the view set by
 * setPlayerView. It keeps a status number that pause and resume check before acting. Play events
 * move the status forward and reach the view's listener; with loop set, an ended video is
 * restarted instead of reported.
 */
package com.calnelor.education.osmo.video;

import android.os.Bundle;

import com.calnelor.baselib.core.AppGlobals;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

/**
 * Plays the osmo screen's videos in its OsmoVodPlayerView and tells the view's VodPlayerInterface
 * when one begins and ends. Status as in VodPlayerController: 0 initial, 1 started, 2 playing,
 * 3 paused, 4 resumed, 5 stopped.
 */
public class OsmoPlayHelper implements ITXVodPlayListener {

    private TXVodPlayer player;
    private OsmoVodPlayerView playerView;
    private String videoPath;
    private boolean loop;
    private int status;

    public void setPlayerView(OsmoVodPlayerView playerView) {
        this.playerView = playerView;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void startPlay() {
        if (player == null) {
            player = new TXVodPlayer(AppGlobals.appContext);
            player.setVodListener(this);
            player.setAutoPlay(true);
        }
        // Stops any video already playing so the new one starts fresh, and autoplay starts it as
        // soon as it loads. playerView must be set before this call, since it is dereferenced.
        player.stopPlay(true);
        player.setPlayerView(playerView.getmTXCloudVideoView());
        player.startPlay(videoPath);
        status = 1;
    }

    public void pause() {
        // Only a started, playing or resumed video can be paused, and resume only undoes a pause.
        if (player != null && (status == 1 || status == 2 || status == 4)) {
            player.pause();
            status = 3;
        }
    }

    public void resume() {
        if (player != null && status == 3) {
            player.resume();
            status = 4;
        }
    }

    public void stopPlay(boolean keepLastFrame) {
        if (player != null) {
            player.stopPlay(keepLastFrame);
        }
        // Set even when there is no player, so status reads 5 after release too.
        status = 5;
    }

    public void release() {
        stopPlay(false);
        if (player != null) {
            player.setVodListener(null);
            player = null;
        }
    }

    public int getOsmoPlayStatus() {
        return status;
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        VodPlayerInterface listener = playerView == null ? null : playerView.getVodPlayerInterface();
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            // A video paused before it began keeps status 3.
            if (status == 1) status = 2;
            if (listener != null) listener.onPlayStart();
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            if (loop) {
                // The restart resets status to 1; the listener hears onPlayStart again but never
                // onPlayEnd.
                startPlay();
                return;
            }
            status = 5;
            if (listener != null) listener.onPlayEnd();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }
}
