/*
 * Turns a scroll gesture on the player into one of three actions, chosen on the first scroll after
 * onGestureStart. A horizontal drag reports a seek offset to the listener, a vertical drag on the
 * left half changes window brightness, and one on the right half changes music volume.
 * onGestureStart must be called at each touch-down, because it records the screen width, start
 * volume, start brightness and playback position that later onScroll calls measure from. The
 * chosen mode stays fixed until the next onGestureStart.
 */
package com.calnelor.education.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/*播放器手势控制，上下滑动控制声音和亮度，横向滑动拖动进度*/
public class GestureController {
    // 0 未确定, 1 音量, 2 亮度, 3 横向拖动进度
    private int gestureMode = 0;
    private int screenWidth;
    private int startPosition;
    private float startBrightness = 1.0f;
    private int maxVolume = 0;
    private int startVolume = 0;
    /**
     * Horizontal travel in pixels beyond which the first scroll is treated as a seek drag.
     */
    private int touchThreshold = 20;
    private SeekListener listener;
    /**
     * A swipe the full height of the view changes brightness by this fraction of its 0 to 1 range.
     * The volume branch uses the same factor.
     */
    private float brightnessSensitivity = 0.3f;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    private AudioManager audioManager;
    private ContentResolver contentResolver;

    public GestureController(Context context){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The maximum volume is read once here and divides the view height on every volume scroll.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Only an Activity has a window to change. With any other context, brightness scrolls
        // compute a value but apply nothing.
        if(context instanceof Activity){
            window = ((Activity)context).getWindow();
            windowParams = window.getAttributes();
            startBrightness = windowParams.screenBrightness;
        }
        contentResolver = context.getContentResolver();
    }

    private int getSystemBrightness(){
        int brightness = 255;
        if(contentResolver != null){
            brightness = Settings.System.getInt(contentResolver,Settings.System.SCREEN_BRIGHTNESS,255);
        }
        return brightness;
    }

    public void onScroll(int viewHeight, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (gestureMode){
            case 0:{
                // The mode comes from the first scroll event alone, and that event changes nothing
                // else. For example, moving 30 px sideways selects seek, while moving 10 px
                // sideways at x=100 on a screen 1080 wide selects brightness.
                if(Math.abs(e1.getX() - e2.getX()) > touchThreshold){
                    gestureMode = 3;
                }else{
                    if(e1.getX() < screenWidth / 2){
                        gestureMode = 2;
                    }else{
                        gestureMode = 1;
                    }
                }
                break;
            }
            case 3:{
                // The offset is measured from touch-down, not from the previous event, and is
                // positive when dragging right. The listener therefore always works from
                // startPosition.
                float scrollX = e2.getX() - e1.getX();
                if(listener != null){
                    listener.onSeek(startPosition,scrollX);
                }
                break;
            }
            case 2:{
                float dBrightness = 0;
                // Screen y grows downward, so an upward swipe gives a positive delta. For example,
                // with viewHeight 1000, swiping up 500 adds 0.5 × 0.3 = 0.15 to a start of 0.4,
                // giving 0.55. The result is clamped to 0..1.
                float deltaY = e1.getY() - e2.getY();
                if(viewHeight != 0){
                    dBrightness = deltaY / viewHeight * brightnessSensitivity;
                }
                float brightness = dBrightness + startBrightness;
                if(brightness < 0){
                    brightness = 0;
                }else if(brightness > 1){
                    brightness = 1;
                }
                if(windowParams != null){
                    windowParams.screenBrightness = brightness;
                }
                if(window != null){
                    window.setAttributes(windowParams);
                }
                break;
            }
            case 1:{
                // Pixels per volume step use integer division. For example, viewHeight 1500 and
                // maxVolume 15 give 100 px per step. Swiping up 300 px then gives 3 × 0.3 = 0.9
                // added to a start of 5, which truncates to 5. FLAG_PLAY_SOUND plays the
                // platform's volume feedback sound.
                int volumeStep = viewHeight / maxVolume;
                float deltaY = e1.getY() - e2.getY();
                int volume = (int) (deltaY / volumeStep * brightnessSensitivity + startVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,AudioManager.FLAG_PLAY_SOUND);
                break;
            }
        }
    }

    public void onGestureStart(int screenWidth,int startPosition){
        this.screenWidth = screenWidth;
        gestureMode = 0;
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // -1 means the window follows system brightness. In that case start from the system value
        // scaled to 0..1, e.g. 128 → about 0.50. Without a window the last start value stays.
        if(windowParams != null){
            startBrightness = windowParams.screenBrightness;
        }
        if(startBrightness == -1.0f){
            startBrightness = getSystemBrightness() / 255f;
        }
        this.startPosition = startPosition;
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    public interface SeekListener{
        void onSeek(int startPosition,float seekX);
    }
}
