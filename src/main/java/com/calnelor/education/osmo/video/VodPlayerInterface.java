/*
 * Callbacks from the osmo player to its screen; pause and resume default to doing nothing, so only
 * start and end must be implemented.
 */
package com.calnelor.education.osmo.video;

/**
 * What the osmo screen hears of the player: a video began or ended. OsmoVodPlayerView forwards
 * pause and resume to it as well.
 */
public interface VodPlayerInterface {
    void onPlayStart();

    void onPlayEnd();

    default void pause() {
    }

    default void resume() {
    }
}
