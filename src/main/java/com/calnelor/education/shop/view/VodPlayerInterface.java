/*
 * Every method has an empty default, so each implementer overrides only the callbacks of the
 * player it hosts.
 */
package com.calnelor.education.shop.view;

import android.widget.SeekBar;

/**
 * Callbacks of the shop players: ShopVodPlayerView (inline) and FullShopVodPlayerView (full
 * screen) each call their own subset, so every method has an empty default.
 */
public interface VodPlayerInterface {
    /** Inline player: play/pause tapped in the given status. */
    default void onPlayClick(int status) {
    }

    /** Inline player: full-screen button tapped. */
    default void onFullScreenClick(int status) {
    }

    /** Inline player: the controls were shown (true in full-screen layout). */
    default void onControlsShow(boolean isFullscreen) {
    }

    /** Full-screen player: play/pause tapped; the state to act on. */
    default void onPlayerState(int state) {
    }

    /** Full-screen player: screen-mode button tapped. */
    default void onScreenClicked(int status) {
    }

    default void onControlsVisibilityChanged(boolean playBtnVisible) {
    }

    default void onVideoProgress(int progress) {
    }

    default void onLockChanged(boolean locked) {
    }

    /**
     * Seek-bar drag start and end, passing the bar so the host can read its progress.
     */
    default void onStartTrackingTouch(SeekBar seekBar) {
    }

    default void onStopTrackingTouch(SeekBar seekBar) {
    }
}
