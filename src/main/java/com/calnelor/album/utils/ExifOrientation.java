/*
 * Reads a picture file's EXIF orientation as the rotation to apply.
 */
package com.calnelor.album.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ExifOrientation {

    /**
     * The clockwise rotation in degrees that the file's EXIF orientation asks for; 0 when it has
     * none or cannot be read.
     */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Returns 0, 90, 180 or 270, a form rotateBitmap can take directly.
            return exif.getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
