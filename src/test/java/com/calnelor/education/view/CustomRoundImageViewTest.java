/*
 * Checks pixels of CustomRoundImageView, drawn with native graphics so real pixels exist. filled
 * builds a square picture whose left half and right half have separate colours, and drawn paints
 * the view into a fresh 100x100 ARGB bitmap.
 */
package com.calnelor.education.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A 100x100 round image with a 4 px red border: each picture sits inside the border, cropped to 92x92. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomRoundImageViewTest {

    private static Bitmap drawn(CustomRoundImageView view) {
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    private static Bitmap filled(int size, int left, int right) {
        Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        picture.eraseColor(right);
        for (int x = 0; x < size / 2; x++) {
            for (int y = 0; y < size; y++) picture.setPixel(x, y, left);
        }
        return picture;
    }

    @Test
    public void drawsTheBorderAndFitsEachPictureInside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRoundImageView view = new CustomRoundImageView(activity, null);
        view.setBorderWidth(4);
        view.setBorderColor(Color.RED);
        // The bounds are set directly with no measure pass, so the view is 100x100 for every draw.
        view.layout(0, 0, 100, 100);

        view.setImageBitmap(filled(92, Color.GREEN, Color.GREEN));   // the inner size exactly
        Bitmap out = drawn(view);
        // x 1 lies inside the 4 px border, and the centre shows the picture.
        assertEquals(Color.RED, out.getPixel(1, 50));
        assertEquals(Color.GREEN, out.getPixel(50, 50));

        view.setImageBitmap(filled(46, Color.BLUE, Color.YELLOW));   // scaled to 92: blue up to x 50
        out = drawn(view);
        // The 46 px picture is scaled by 2 to 92 and starts at 4, so its halves split at 4 + 46 =
        // 50: x 40 is blue, x 60 is yellow, and x 98 falls in the border at 96 to 99.
        assertEquals(Color.BLUE, out.getPixel(40, 50));
        assertEquals(Color.YELLOW, out.getPixel(60, 50));
        assertEquals(Color.RED, out.getPixel(98, 50));

        // Without setSize, a GradientDrawable has an intrinsic size of -1, yet the view still
        // fills its centre with the drawable.
        GradientDrawable shape = new GradientDrawable();   // no size of its own
        shape.setColor(Color.BLUE);
        view.setImageDrawable(shape);
        assertEquals(Color.BLUE, drawn(view).getPixel(50, 50));
    }
}
