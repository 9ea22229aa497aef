/*
 * Lets player controls report taps, seek-bar drags and playback state changes to the screen that
 * hosts them, without the controls knowing that screen.
 */
package com.calnelor.education.player;

import android.widget.SeekBar;

/*播放器控件回调：VodPlayerView 调用，VideoPlayActivity 实现*/
public interface VodPlayerListener {
    /*播放按钮点击，参数为当前播放状态*/
    void onPlayStateChanged(int playState);

    /**
     * The seek-bar drag start and end are passed with the bar itself, so the host can read its
     * progress.
     */
    void onStartTrackingTouch(SeekBar seekBar);

    void onStopTrackingTouch(SeekBar seekBar);

    /*播放结束*/
    void onPlayCompleted();

    /*网络断开（状态6）*/
    void onError();

    /*开始播放或恢复播放（状态2、4）*/
    void onPlayStarted();

    void onPlayStopped();

    /*全屏按钮：打开课程列表*/
    void onFullscreenClicked();
}
