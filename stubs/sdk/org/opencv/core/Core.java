// Stand-in for OpenCV's Core (native, cannot load on the JVM): the image operations the app calls, on Bitmaps.
package org.opencv.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Core {

    public static final int ROTATE_90_CLOCKWISE = 0;
    public static final int ROTATE_180 = 1;
    public static final int ROTATE_90_COUNTERCLOCKWISE = 2;

    public static void rotate(Mat src, Mat dst, int rotateCode) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateCode == ROTATE_90_CLOCKWISE ? 90 : rotateCode == ROTATE_180 ? 180 : 270);
        Bitmap b = src.bitmap;
        dst.bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }
}
