/*
 * Drives one TXVodPlayer for a VodPlayerView. The constructor sets up a disk cache, creates the
 * player and registers a call-state listener that mutes audio during phone calls. Callers attach a
 * view, URL and key with setVideoView, then call startPlay or startPlayAt. SDK events then arrive
 * in onPlayEvent, which updates playStatus, the stored progress and duration, and the view's seek
 * bar, loading indicator and end handling. pause, resume, stopPlay and seekTo act on the same
 * player, while stop releases the player, the call listener and the view. playStatus gates which
 * of these transitions take effect.
 */
package com.calnelor.education.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.Logger;
import com.calnelor.education.video.view.VodPlayerView;

import java.lang.ref.WeakReference;

public class VodPlayerController implements ITXVodPlayListener {
    /**
     * While this is true, progress events are dropped so the SDK does not move the seek bar during
     * a drag.
     */
    private boolean startSeek = false;
    /**
     * Uptime of the last accepted progress event or seek, used by the 500 ms gate in onPlayEvent.
     */
    private long lastProgressTime = 0;
    // 0 初始, 1 开始播放, 2 播放中, 3 暂停, 4 恢复播放, 5 已停止, 6 网络断开
    private int playStatus;
    private TXVodPlayConfig config;
    private String videoUrl;
    private PhoneStateListener phoneListener;
    private VodPlayerView playerView;
    private int duration;
    private int progress;
    private TXVodPlayer player;
    /**
     * A new key in setVideoView stops the current play. The same key keeps the current status.
     */
    private String playerKey;


    public VodPlayerController() {
        config = new TXVodPlayConfig();
        phoneListener = null;
        startSeek = false;
        lastProgressTime = 0;
        playStatus = 0;
        initConfig();
    }

    /**
     * Static and holding the player weakly, so the listener kept by TelephonyManager does not keep
     * the player reachable. Ringing and an active call mute the player, and idle unmutes it.
     */
    static class PhoneCallListener extends PhoneStateListener {
        WeakReference<TXVodPlayer> playerWR;

        public PhoneCallListener(TXVodPlayer player) {
            playerWR = new WeakReference<>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (playerWR == null) {
                return;
            }
            TXVodPlayer player = playerWR.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.setMute(false);
                    }
                    break;
            }
        }
    }

    private void setupRender() {
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
    }

    private void createPlayer() {
        // Only builds a player when none exists. With auto-play on, playback begins as soon as
        // startPlay loads a source.
        if (null == player) {
            player = new TXVodPlayer(AppGlobals.appContext);
            player.setVodListener(this);
            player.setConfig(this.config);
            player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            player.enableHardwareDecode(true);
            player.setAutoPlay(true);
            phoneListener = new PhoneCallListener(player);
            ((TelephonyManager) AppGlobals.appContext.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private boolean isStopped() {
        // Only states 0 and 5 count as stopped. A network loss (6) does not, so stopPlay still
        // stops the player after a disconnect.
        return playStatus == 0 || playStatus == 5;
    }

    private boolean isPaused() {
        return playStatus == 3;
    }

    private boolean isSdkVersionSupported() {
        // Returns true only from version 8.5 up. For example, "8.5.x" and "9.0" pass, while "8.4"
        // fails. A version with a single part, or with non-numeric parts, gives false.
        String sdkver = TXLiveBase.getSDKVersionStr();
        String[] vers = sdkver.split("\\.");
        if (vers.length <= 1) {
            return false;
        }

        int ver0 = 0;
        int ver1 = 0;
        try {
            ver0 = Integer.parseInt(vers[0]);
            ver1 = Integer.parseInt(vers[1]);
        } catch (NumberFormatException e) {
            // Resetting ver0 makes any parse failure, even one in the second part, yield false.
            ver0 = 0;
        }
        if ((ver0 > 8) || (ver0 == 8 && ver1 >= 5)) {
            return true;
        }
        return false;
    }

    public void stop() {
        Logger.log("yunli", "destoryPlay");
        if (!isStopped()) {
            if (player != null) {
                player.stopPlay(true);
                // From here the controller has no player until initConfig runs again.
                player = null;
            }
        }

        // Status becomes 5 even when nothing was playing. The view is told before it is detached.
        playStatus = 5;
        Logger.log("yunli", "stopVodPlay status = " + playStatus);

        if (phoneListener != null) {
            // Unregistered, not only dropped: TelephonyManager would keep it.
            ((TelephonyManager) AppGlobals.appContext.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }

        if (playerView != null) {
            playerView.setPlayState(playStatus);
            // Once detached, later SDK events skip all view updates, since each branch checks
            // playerView.
            playerView = null;
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void initConfig() {
        // Keeps up to 5 cached items in the edu_video cache subfolder, then builds the player if
        // none exists and applies the render settings.
        config.setCacheFolderPath(CacheFiles.getSubDir("edu_video").getAbsolutePath());
        config.setMaxCacheItems(5);
        createPlayer();
        setupRender();
    }

    public boolean isPlaying() {
        // States 1, 2 and 4 count as playing. Paused, stopped and disconnected do not, so pause()
        // ignores them and returns false.
        return playStatus == 1
                || playStatus == 2
                || playStatus == 4;
    }

    public boolean pause() {
        Logger.log("yunli", "pauseVod playStatus = " + playStatus);
        if (isPlaying() && player != null) {
            player.pause();
            playStatus = 3;
            if (playerView != null) {
                playerView.setPlayState(playStatus);
            }
            return true;
        }
        return false;
    }

    public void resume() {
        // playerView must be attached. If the view's path differs from the stored URL, playback
        // restarts from the beginning through startPlay. If it matches, playback resumes only from
        // the paused state and otherwise nothing happens.
        if (playerView.getVideoPath().equals(videoUrl)) {
            if (isPaused() && player != null) {
                playStatus = 4;
                player.setPlayerView(playerView.getmTXCloudVideoView());
                player.resume();
                playerView.setPlayState(playStatus);
            }
        } else {
            startPlay();
        }
    }

    public void setVideoView(VodPlayerView view, String videoUrl, String key) {
        playerView = view;
        // key must not be null. A different key stops the current play and forces status 0. The
        // same key keeps the status, so resume can continue. The URL is replaced either way.
        if (!key.equals(playerKey)) {
            stopPlay(true);
            // stopPlay leaves status at 5, and this sets it back to 0. Both values count as
            // stopped.
            playStatus = 0;
        }
        this.videoUrl = videoUrl;
        playerKey = key;
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
        if (player == null) {
            return;
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            if (startSeek) {
                return;
            }
            if (playerView == null) {
                return;
            }
            int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            long curTs = SystemClock.uptimeMillis();
            // 避免滑动进度条松开的时候，历史进度点上报(这时候sdk还没有收到seek请求，下面的代码可能收到上一个时间点的进度)
            if (Math.abs(curTs - lastProgressTime) < 500) {
                return;
            }
            // Reports where progress exceeds duration are ignored, leaving the stored values
            // unchanged.
            if (progress > duration) {
                return;
            }
            lastProgressTime = curTs;
            this.progress = progress;
            this.duration = duration;
            playerView.setSeekProgressAndMax(progress, duration);
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            // State 6 is not counted as stopped, so a later stopPlay still reaches the player.
            playStatus = 6;
            if (playerView != null) {
                playerView.setPlayState(playStatus);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            if (playerView == null) {
                return;
            }
            playerView.onPlayEnd();
            // Runs after the view's end handling, moving the status to 5 and passing that state to
            // the view.
            stopPlay(false);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            if (playerView != null) {
                playerView.showLoading();
            }
        } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
            if (playerView != null) {
                playerView.hideLoading();
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            if (playerView == null){
                return;
            }
            // Playback has actually begun, which moves a starting or resumed status (1 or 4) to
            // playing (2).
            playStatus = 2;
            playerView.setPlayState(playStatus);
        }
    }


    public void setStartSeek(boolean flag) {
        Logger.log("yunli", "setStartSeek flag = " + flag);
        startSeek = flag;
    }

    public void startPlay() {
        int result;
        // Always starts from the beginning. player and playerView must both be set.
        player.setStartTime(0.0F);
        player.setPlayerView(playerView.getmTXCloudVideoView());
        if (isSdkVersionSupported()) {
            // Parsing, rebuilding and then decoding the URL turns percent escapes into plain
            // characters before the SDK receives it. For example, %20 becomes a space.
            Uri.Builder builder = Uri.parse(videoUrl).buildUpon();
            result = player.startPlay(Uri.decode(builder.build().toString()));
        } else {
            result = player.startPlay(videoUrl);
        }
        // A nonzero result means the SDK did not start. stopPlay then sets status 5, unless the
        // status already counts as stopped.
        if (result != 0) {
            stopPlay(true);
        } else {
            playStatus = 1;
            playerView.setPlayState(playStatus);
        }
    }

    public void startPlayAt(int position) {
        String queryStr = null;
        int result;
        player.setStartTime(position);
        player.setPlayerView(playerView.getmTXCloudVideoView());
        if (isSdkVersionSupported()) {
            Uri uri = Uri.parse(videoUrl);
            queryStr = uri.getQuery();
            String tmpUrl = "";
            // Any existing query stays in front of the fixed parameters. For example, "a=1"
            // becomes "a=1&spfileid=null&spdrmtype=plain&spappid=0", and a URL with no query gets
            // the fixed part alone.
            if (queryStr != null && !queryStr.isEmpty()) {
                tmpUrl += queryStr + "&";
            }

            queryStr = tmpUrl + "spfileid=null&spdrmtype=plain&spappid=0";
            Uri.Builder builder = uri.buildUpon().query(queryStr);
            result = player.startPlay(Uri.decode(builder.build().toString()));
        } else {
            result = player.startPlay(videoUrl);
        }
        if (result != 0) {
            stopPlay(true);
        } else {
            playStatus = 1;
            playerView.setPlayState(playStatus);
        }
    }

    public void stopPlay(boolean isNeedCache) {
        Logger.log("yunli", "stopPlay");
        // Does nothing when already stopped, so repeated calls leave the status and the view
        // alone.
        if (!isStopped()) {
            if (player != null) {
                player.stopPlay(isNeedCache);
            }
            playStatus = 5;
            if (playerView != null) {
                playerView.setPlayState(playStatus);
            }
        }
    }

    public void seekTo(int position) {
        player.seek(position);
        // Stamping the time makes onPlayEvent ignore progress for the next 500 ms, so reports from
        // before the seek do not pull the bar back.
        lastProgressTime = SystemClock.uptimeMillis();
    }
}
