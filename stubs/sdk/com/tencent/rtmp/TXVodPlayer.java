// Stand-in for the Tencent LiteAV VOD player (com.tencent.liteav:LiteAVSDK_Player), which no registry serves: nothing is decoded; a clock on the main looper sends BEGIN (after a first PROGRESS that carries the duration), PROGRESS each second and END at the duration; a seek sends LOADING and VOD_LOADING_END. The duration in seconds is the URL's "duration" query parameter, else TXVodPlayer.defaultDuration (system property txvod.duration, 30).
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    /** Seconds a video lasts when its URL names no duration. */
    public static int defaultDuration = Integer.getInteger("txvod.duration", 30);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Runnable begin = this::begin;
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config;
    private TXCloudVideoView playerView;
    private boolean autoPlay = true;
    private boolean mute;
    private float startTime;
    private int duration;
    private int position;
    /** startPlay succeeded and the video has not ended or been stopped. */
    private boolean loaded;
    /** The clock runs. */
    private boolean playing;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    /**
     * setRenderMode and setRenderRotation ignore their argument because nothing is drawn. The
     * LiteAV player applies both to the video it renders.
     */
    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    /**
     * This always reports success, since nothing is decoded. The LiteAV player returns false when
     * hardware decoding cannot be turned on.
     */
    public boolean enableHardwareDecode(boolean enable) {
        return true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The value is only stored, as there is no audio to silence. The LiteAV player mutes its
     * sound.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /** Where the next startPlay begins, in seconds. */
    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    /** 0 when the URL is taken, -1 for an empty one. */
    public int startPlay(String url) {
        stopClock();
        if (url == null || url.isEmpty()) {
            loaded = false;
            return -1;
        }
        duration = durationOf(url);
        position = Math.max(0, Math.min((int) startTime, duration));
        loaded = true;
        if (autoPlay) {
            handler.post(begin);
        }
        return 0;
    }

    public int stopPlay(boolean keepLastFrame) {
        stopClock();
        loaded = false;
        return 0;
    }

    public void pause() {
        stopClock();
    }

    public void resume() {
        if (loaded && !playing) {
            playing = true;
            handler.postDelayed(tick, 1000);
        }
    }

    /** Moves the clock to the given second; reports LOADING, then VOD_LOADING_END, on the main looper. */
    public void seek(int seconds) {
        position = Math.max(0, Math.min(seconds, duration));
        handler.post(() -> event(TXLiveConstants.PLAY_EVT_PLAY_LOADING, new Bundle()));
        handler.post(() -> event(TXLiveConstants.PLAY_EVT_VOD_LOADING_END, new Bundle()));
    }

    private void begin() {
        if (!loaded || playing) {
            return;
        }
        playing = true;
        sendProgress();
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        if (!playing) {
            return;
        }
        position = Math.min(position + 1, duration);
        sendProgress();
        if (position >= duration) {
            stopClock();
            loaded = false;
            event(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
        } else if (playing) {
            handler.postDelayed(tick, 1000);
        }
    }

    private void sendProgress() {
        Bundle bundle = new Bundle();
        bundle.putInt(TXLiveConstants.EVT_PLAY_PROGRESS, position);
        bundle.putInt(TXLiveConstants.EVT_PLAY_DURATION, duration);
        bundle.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, duration * 1000);
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, bundle);
    }

    private void event(int event, Bundle bundle) {
        if (listener != null) {
            listener.onPlayEvent(this, event, bundle);
        }
    }

    private void stopClock() {
        playing = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(begin);
    }

    private static int durationOf(String url) {
        try {
            String value = Uri.parse(url).getQueryParameter("duration");
            if (value != null) {
                return Math.max(1, Integer.parseInt(value));
            }
        } catch (RuntimeException ignored) {
            // an opaque or malformed URL: the default applies
        }
        return defaultDuration;
    }
}
