// Stand-in for OpenCV's Android Utils (native, cannot load on the JVM): copies a Mat's pixels into a Bitmap.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        Bitmap source = mat.bitmap();
        if (source.getWidth() != bitmap.getWidth() || source.getHeight() != bitmap.getHeight()) {
            throw new IllegalArgumentException("Mat and Bitmap differ in size");
        }
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        bitmap.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
    }

}
