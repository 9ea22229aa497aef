/*
 * Turns a whole byte array into a Bitmap with BitmapFactory.
 */
package com.calnelor.education.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes encoded image bytes (PNG, JPEG); null when they are no image. */
public class BitmapDecoder {

    public static Bitmap decode(byte[] bytes) {
        // Null input returns null before BitmapFactory is called.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
