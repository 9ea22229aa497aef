/*
 * Runs a camera preview as a plain View. The enabled and permission flags decide when a subclass
 * connects or disconnects the camera. Each frame goes through the listener, and the latest result
 * is cached and drawn in onDraw. checkCurrentState is the only place the camera starts or stops,
 * and it runs whenever either flag changes.
 */
package com.calnelor.education.osmo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;

/**
 * A camera preview that hands each frame to its listener and draws what the listener returns, scaled
 * to the view's width and centred vertically. Subclasses open and close the camera.
 */
public abstract class CameraBridgeViewBase extends View {

    public static final int CAMERA_ID_ANY = -1;
    public static final int CAMERA_ID_BACK = 99;
    public static final int CAMERA_ID_FRONT = 98;

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    protected int mCameraIndex = CAMERA_ID_ANY;
    protected int mMaxWidth;
    protected int mMaxHeight;
    protected int mFrameWidth;
    protected int mFrameHeight;
    /**
     * When null, frames are drawn unchanged from rgba().
     */
    private CvCameraViewListener2 listener;
    private boolean permissionGranted;
    private boolean enabled;
    private boolean started;
    /**
     * Volatile so that a frame stored off the UI thread is seen by onDraw; postInvalidate may be
     * called from any thread.
     */
    private volatile Bitmap cacheBitmap;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public void setCameraPermissionGranted() {
        permissionGranted = true;
        checkCurrentState();
    }

    public void enableView() {
        enabled = true;
        checkCurrentState();
    }

    public void disableView() {
        enabled = false;
        checkCurrentState();
    }

    private void checkCurrentState() {
        boolean shouldRun = enabled && permissionGranted;
        if (shouldRun && !started) {
            // A failed connect leaves started false, so the next enable or permission call tries
            // again. onCameraViewStarted receives the frame size that connectCamera set.
            started = connectCamera(mMaxWidth, mMaxHeight);
            if (started && listener != null) listener.onCameraViewStarted(mFrameWidth, mFrameHeight);
        } else if (!shouldRun && started) {
            started = false;
            disconnectCamera();
            if (listener != null) listener.onCameraViewStopped();
        }
    }

    /** Hands one frame to the listener and shows what it returns; null shows nothing new. */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat shown = listener != null ? listener.onCameraFrame(frame) : frame.rgba();
        if (shown != null && shown.bitmap() != null) {
            cacheBitmap = shown.bitmap();
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = cacheBitmap;
        // A frame of zero width is skipped, so the height ratio never divides by zero.
        if (frame == null || frame.getWidth() == 0) return;
        // Example: a 640 x 480 frame in a 1280 x 720 view is drawn 1280 x 960 with top at -120, so
        // 120 px are cut off at the top and at the bottom.
        int height = frame.getHeight() * getWidth() / frame.getWidth();
        int top = (getHeight() - height) / 2;
        canvas.drawBitmap(frame, null, new Rect(0, top, getWidth(), top + height), null);
    }

    /** Opens the camera with frames no larger than the given size; sets mFrameWidth/mFrameHeight. */
    protected abstract boolean connectCamera(int width, int height);

    protected abstract void disconnectCamera();
}
