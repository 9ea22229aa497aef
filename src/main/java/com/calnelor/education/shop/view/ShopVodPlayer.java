/*
 * Wraps one TXVodPlayer and turns its events into the status codes and the current and total
 * seconds that subclasses show. Play, pause, resume and seek change the status through setStatus,
 * which also pushes it to the view through showStatus. Player events then move it forward:
 * playback beginning takes 1 to 2, and the end sets 5.
 */
package com.calnelor.education.shop.view;

import android.os.Bundle;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.calnelor.baselib.core.AppGlobals;

/**
 * One TXVodPlayer with the status codes the shop's player views read: 0 init, 1 starting,
 * 2 playing, 3 paused, 4 resumed, 5 stopped. Subclasses show the status and the progress in
 * their view.
 */
public abstract class ShopVodPlayer implements ITXVodPlayListener {
    protected final TXVodPlayer player;
    protected String videoUrl;
    protected int status;
    protected int currentTime;
    protected int duration;
    /**
     * While true, progress events still update the time fields but are not shown, so the seek bar
     * is not moved under the user's finger.
     */
    private boolean seeking;

    protected ShopVodPlayer() {
        player = new TXVodPlayer(AppGlobals.appContext);
        player.setVodListener(this);
        // Auto-play makes startPlay begin playback without a separate resume.
        player.setAutoPlay(true);
    }

    protected void startFrom(int seconds) {
        // The start offset must be set before startPlay for it to apply.
        player.setStartTime(seconds);
        currentTime = seconds;
        // startPlay returns 0 on success; on failure the status is left unchanged.
        if (player.startPlay(videoUrl) == 0) setStatus(1);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            setStatus(3);
        }
    }

    public void resume() {
        // Only a pause (status 3) can be resumed, so status 4 always follows a pause.
        if (status == 3) {
            player.resume();
            setStatus(4);
        }
    }

    public void seekTo(int seconds) {
        player.seek(seconds);
        // The position is updated at once, before the next progress event arrives.
        currentTime = seconds;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public boolean isPlaying() {
        return status == 1 || status == 2 || status == 4;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void release() {
        // Stops playback, clears the last frame and detaches the listener so no further events
        // arrive; status is left as it was.
        player.stopPlay(true);
        player.setVodListener(null);
    }

    protected void setStatus(int newStatus) {
        status = newStatus;
        // Every status change goes through here, so the view is always updated with the stored
        // status.
        showStatus(newStatus);
    }

    /** Shows the status in the view. */
    protected abstract void showStatus(int status);

    /** Shows the position (seconds) while the user is not dragging the seek bar. */
    protected abstract void showProgress(int current, int duration);

    /** The video played to its end. */
    protected void onEnd() {
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // Both values are read as whole seconds, the unit showProgress expects.
            currentTime = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            if (!seeking) showProgress(currentTime, duration);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            // Only a starting player (status 1) moves to 2, so a resumed 4 or a paused 3 is not
            // overwritten.
            if (status == 1) setStatus(2);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // At the end the position resets to 0 and the status becomes 5 before onEnd runs.
            currentTime = 0;
            setStatus(5);
            onEnd();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
    }
}
