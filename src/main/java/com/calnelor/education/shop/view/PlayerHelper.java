/*
 * Adds a one-shot start position to ShopVodPlayer, binds the player to the full-screen view's
 * video surface, and sends status and progress to that view until release.
 */
package com.calnelor.education.shop.view;

/**
 * Drives the full-screen FullShopVodPlayerView (ShopVodPlayer's status codes). The end of the
 * video calls PlayerCallback.onFinish.
 */
public class PlayerHelper extends ShopVodPlayer {
    private FullShopVodPlayerView playerView;
    private PlayerCallback callback;
    /**
     * A one-shot offset in seconds: play() starts from it and then clears it, so a later play()
     * starts from 0.
     */
    private int startTime;

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void init(FullShopVodPlayerView view, String url, String cover) {
        playerView = view;
        videoUrl = url;
        // The player renders into the view's TXCloudVideoView; playback starts only on play().
        player.setPlayerView(view.getmTXCloudVideoView());
    }

    public void setStartTime(int seconds) {
        startTime = seconds;
        // currentTime is set at once, so getCurrentTime reports the start position before playback
        // begins.
        currentTime = seconds;
    }

    public void play() {
        startFrom(startTime);
        startTime = 0;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void release() {
        super.release();
        // After release, showStatus and showProgress find no view and do nothing.
        playerView = null;
    }

    @Override
    protected void showStatus(int status) {
        if (playerView != null) playerView.updatePlayStatus(status);
    }

    @Override
    protected void showProgress(int current, int duration) {
        if (playerView != null) playerView.setProgress(current, duration);
    }

    @Override
    protected void onEnd() {
        // ShopVodPlayer calls onEnd after it has set status 5.
        if (callback != null) callback.onFinish();
    }

    public interface PlayerCallback {
        void onFinish();
    }
}
