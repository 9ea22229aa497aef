package com.calnelor.education.player;

/*播放控制回调*/
public interface PlayerEventListener {
    /*播放状态变化*/
    void onPlayStateChanged(int state);
    /*进度条变化*/
    void onProgressChanged(int progress);
    /* 声音变化*/
    void onVolumeChanged(int percent);
    /*屏幕亮度变化*/
    void onBrightnessChanged(int percent);
}
