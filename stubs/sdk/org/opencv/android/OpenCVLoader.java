// Stand-in for OpenCV's loader: the stand-in Mat/Core/Utils are plain Java, so there is nothing to load.
package org.opencv.android;

public class OpenCVLoader {

    /**
     * This always returns true, while OpenCV's returns false when its native library fails to
     * load.
     */
    public static boolean initDebug() {
        return true;
    }
}
