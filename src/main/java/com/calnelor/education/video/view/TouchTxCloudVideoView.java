/*
 * A TXCloudVideoView that turns touches into taps and horizontal seek gestures for the player.
 * Every touch event goes to a GestureDetector. A down resets the GestureController with the view
 * width and the listener's current position, and each scroll is passed to the controller together
 * with the pixel size of 40 dp. The controller's onSeek results and confirmed single taps go out
 * through VideoTouchListener. The listener is optional and may be set at any time; until then taps
 * and seeks are dropped.
 */
package com.calnelor.education.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.core.Logger;
import com.calnelor.education.player.GestureController;

public class TouchTxCloudVideoView extends TXCloudVideoView {
    private GestureDetector gestureDetector;
    private GestureController gestureController;
    private VideoTouchListener listener;

    public TouchTxCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    private void initGestures() {

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Returning true here is required, or GestureDetector drops the rest of the gesture
            // and neither taps nor scrolls arrive. The view width and current position (0 before a
            // listener is set) become the seek baseline.
            @Override
            public boolean onDown(MotionEvent e) {
                if (gestureController != null) {
                    gestureController.onGestureStart(getWidth(), listener != null ? listener.getCurrentPosition() : 0);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps are consumed without action. onSingleTapConfirmed fires only when no
                // second tap follows, so a double tap triggers nothing.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector can pass a null first event, so the scroll is ignored rather
                // than handed to the controller.
                if (e1 == null || e2 == null) {
                    return false;
                }

                if (gestureController != null) {
                    gestureController.onScroll(CommonUtils.dp2px(40.0F), e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
        //设置是否可以长按。
        gestureDetector.setIsLongpressEnabled(false);
        // The controller is created after the detector. That order is fine because the detector's
        // callbacks read the field only when touches arrive, after construction has finished.
        gestureController = new GestureController(getContext());
        // Seek results pass through to the view listener unchanged, and are dropped while no
        // listener is set.
        gestureController.setListener(new GestureController.SeekListener() {
            @Override
            public void onSeek(int startPosition, float seekX) {
                Logger.log("yunli","progress = " + seekX);
                if (listener != null) {
                    listener.onSeek(startPosition, seekX);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch stream that reaches this view, so the detector also
        // receives the moves and ups after each down.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Replaces any earlier listener. The down, tap and seek handlers read the field at the moment
     * they fire.
     */
    public void setTXVideoListener(VideoTouchListener listener) {
        this.listener = listener;
    }

    public interface VideoTouchListener {
        int getCurrentPosition();

        void onSingleTap();

        void onSeek(int startPosition, float seekX);
    }
}
