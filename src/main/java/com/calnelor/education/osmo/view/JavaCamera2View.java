/*
 * Opens the camera picked by mCameraIndex, chooses the largest supported preview size that fits
 * the requested bounds, and records the size the driver actually uses in mFrameWidth and
 * mFrameHeight. It then registers itself as the preview callback and starts the preview. Each
 * callback converts the raw buffer with nv21ToBitmap and hands deliverAndDrawFrame a lambda that
 * builds a Mat from that bitmap. disconnectCamera undoes every step of connectCamera, and
 * connectCamera also calls it to clean up when opening fails.
 */
package com.calnelor.education.osmo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.core.Mat;

/**
 * The camera preview over android.hardware.Camera: each NV21 preview frame becomes an RGBA frame for
 * the listener.
 */
public class JavaCamera2View extends CameraBridgeViewBase implements Camera.PreviewCallback {

    private Camera camera;

    public JavaCamera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        try {
            // Both CAMERA_ID_BACK and CAMERA_ID_ANY use Camera.open(), which opens the first
            // back-facing camera and returns null when there is none; any other index is opened by
            // its id.
            camera = mCameraIndex == CAMERA_ID_BACK || mCameraIndex == CAMERA_ID_ANY ? Camera.open() : Camera.open(mCameraIndex);
            if (camera == null) return false;
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // A bound of 0 or less puts no limit on that side. For example, with width 640 and
                // height 0, a 1280x720 size is rejected and 640x480 fits.
                boolean fits = (width <= 0 || size.width <= width) && (height <= 0 || size.height <= height);
                // The fitting size with the largest area wins, and a tie keeps the earlier size.
                // If no size fits, best stays null and the camera keeps its default preview size.
                if (fits && (best == null || size.width * size.height > best.width * best.height)) best = size;
            }
            if (best != null) params.setPreviewSize(best.width, best.height);
            camera.setParameters(params);
            // The size is read back from the camera rather than taken from best, so the frame
            // dimensions match what the driver uses, including the case where nothing fit.
            Camera.Size size = camera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            // The callback is set before startPreview so that the first frames also reach
            // onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            // Open and setParameters report failure as RuntimeException; disconnectCamera releases
            // a half-set-up camera and does nothing if camera is still null.
            disconnectCamera();
            return false;
        }
    }

    @Override
    protected void disconnectCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is handed to
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The conversion uses the size recorded in connectCamera, so the buffer must hold
        // width*height luma bytes followed by the chroma plane.
        final Bitmap rgba = nv21ToBitmap(data, mFrameWidth, mFrameHeight);
        deliverAndDrawFrame(() -> new Mat(rgba));
    }

    /** NV21 (a Y plane, then interleaved V/U at half resolution) to ARGB. */
    static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xff;
                // The chroma plane starts after the width*height luma bytes. Each chroma row
                // serves two image rows and is width bytes long, and x & ~1 rounds x down to even
                // to reach the V byte of the pair. For example, with width 4 and height 2, pixel
                // (3,1) gives 8 + 0*4 + 2 = 10, so V is at 10 and U at 11.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                // A chroma index past the buffer's end counts as 0, so a short buffer yields a
                // grey pixel of the luma value instead of an exception.
                int v = uv < data.length ? (data[uv] & 0xff) - 128 : 0;
                int u = uv + 1 < data.length ? (data[uv + 1] & 0xff) - 128 : 0;
                // These are the full-range BT.601 YUV-to-RGB factors; each channel is clamped
                // because the sums can leave 0..255.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                // Alpha is fixed at 0xff (opaque) and R, G and B are packed into one ARGB_8888
                // int.
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // Rounds to the nearest integer, then limits it to 0..255. For example, 270.4 gives 255
        // and -3.2 gives 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
