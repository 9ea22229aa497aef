// Stand-in for libpag's PAGImage (not served): a picture for an image slot.
package org.libpag;

import android.graphics.Bitmap;

public class PAGImage {

    public final Bitmap bitmap;

    private PAGImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static PAGImage FromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new PAGImage(bitmap);
    }
}
