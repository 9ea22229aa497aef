/*
 * Plays the key-click sound effect through the AudioManager of the context given at construction.
 */
package com.calnelor.baselib.core;

import android.content.Context;
import android.media.AudioManager;

/**
 * The click sound of the app's buttons: the system's key click.
 */
public class ClickSound {

    private final Context context;

    public ClickSound(Context context) {
        this.context = context;
    }

    public void play() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The service is looked up on each play; without one, nothing is played.
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
