package com.calnelor.baselib.core;

import android.content.Context;
import android.media.AudioManager;

/** The click a screen plays on its buttons: the system's key-click effect. */
public class ClickSound {

    private final AudioManager audioManager;

    public ClickSound(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void play() {
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
