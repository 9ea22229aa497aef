// Stand-in for OpenCV's Mat (its native library cannot load on the JVM): an RGBA image held as a Bitmap.
package org.opencv.core;

import android.graphics.Bitmap;

public class Mat {

    Bitmap bitmap;

    public Mat(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int width() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int height() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public Bitmap bitmap() {
        return bitmap;
    }
}
