package com.calnelor.education.player;

/*播放控制回调*/
public interface PlayerEventListener {
    /*关闭*/
    void onClose(int tipType);
    /*再看一遍*/
    void onReplay(int tipType);
    /* 下一课*/
    void onPlayNext(int tipType);
    /*退出*/
    void onExit(int tipType);
}
