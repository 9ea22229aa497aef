/*
 * Runs the image crop screen on a 600x400 picture whose left half is LEFT and right half RIGHT. It
 * checks which part of the picture ends up in the 400x400 output. Before each test the picture is
 * written and made the only selected item of the shared AlbumConfig, which the screen crops. The
 * page_type extra picks the result channel: 0 delivers an AlbumFile list to albumResultCallback,
 * and 1 delivers a path to singlePathCallback. Native graphics mode lets the saved JPEG be decoded
 * and its pixels read back.
 */
package com.calnelor.education.album;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calnelor.album.AlbumConfig;
import com.calnelor.album.AlbumFile;
import com.calnelor.album.ImageItem;
import com.calnelor.album.R;
import com.calnelor.album.activity.ImageCropActivity;
import com.calnelor.album.widget.CropImageView;
import com.calnelor.education.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    private static final int LEFT = 0x3366CC;
    /**
     * RIGHT is LEFT with every channel inverted, matching what writePng paints on the right half.
     */
    private static final int RIGHT = ~LEFT & 0xFFFFFF;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the static callbacks; null means the callback did not fire.
     */
    private ArrayList<AlbumFile> files;
    private String path;
    private String cancelled;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A 600x400 picture, left half LEFT, right half RIGHT, selected for cropping. */
    @Before
    public void selectPicture() throws Exception {
        File picture = new File(app.getExternalFilesDir(null), "wide.png");
        FakeMediaStore.writePng(picture, 600, 400, LEFT);
        // The selected list belongs to a singleton, so it is cleared to drop anything an earlier
        // test selected.
        AlbumConfig.getInstance().getSelectedItems().clear();
        AlbumConfig.getInstance().getSelectedItems().add(new ImageItem(picture.getAbsolutePath()));
    }

    private ImageCropActivity open(int pageType) {
        Intent intent = new Intent(app, ImageCropActivity.class).putExtra("page_type", pageType);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        // Idling 100 ms lets work posted during setup run, such as loading the picture into the
        // crop view, before the test touches it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return crop;
    }

    private static void complete(ImageCropActivity crop) {
        // Cropping is started by the right-hand button of the title bar.
        crop.findViewById(com.calnelor.baselib.R.id.title_right_layout).performClick();
    }

    private static int pixel(File file, int x, int y) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(400, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
        // The alpha byte is masked off, so only RGB is compared.
        return bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xFF;
            int a = (actual >> shift) & 0xFF;
            // Each of blue, green and red (shifts 0, 8 and 16) must be within 23 of the expected
            // value, which allows for the colour drift JPEG compression brings.
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(e - a) < 24);
        }
    }

    @Test
    public void cropsTheFramedPartAndHandsTheFileToTheAlbum() {
        ImageCropActivity.albumResultCallback = result -> files = result;
        ImageCropActivity crop = open(0);
        assertNotNull(((CropImageView) crop.findViewById(R.id.cv_crop_image)).getDrawable());

        complete(crop);
        // waitFor polls until the callback has delivered, because the list is not there yet when
        // the click returns.
        waitFor("the cropped file", () -> files != null);
        File out = new File(files.get(0).getPath());
        assertTrue(out.getName().endsWith(".jpg"));
        // the frame covers the picture's middle 400x400: its left half is LEFT, its right half RIGHT
        assertColour(LEFT, pixel(out, 150, 200));
        // Output x 150 is picture x 250, left of the split at 300, so LEFT; output x 250 is
        // picture x 350, right of it, so RIGHT.
        assertColour(RIGHT, pixel(out, 250, 200));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void draggingStopsAtThePictureEdgeAndTheSinglePathTypeGetsThePath() {
        ImageCropActivity.singlePathCallback = result -> path = result;
        ImageCropActivity crop = open(1);
        CropImageView view = crop.findViewById(R.id.cv_crop_image);
        long t = SystemClock.uptimeMillis();
        // The finger moves 1000 pixels right, far more than the 100 pixels of slack either side of
        // the frame, so the picture can only move until its left edge meets the frame.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1300, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 1300, 150, 0));

        complete(crop);
        waitFor("the cropped path", () -> path != null);
        // dragged right as far as it goes: the frame shows the picture's left 400 pixels
        assertColour(LEFT, pixel(new File(path), 250, 200));
        // With the frame on picture x 0..400, output x 250 is left of the split at 300 and x 350
        // is right of it.
        assertColour(RIGHT, pixel(new File(path), 350, 200));
    }

    @Test
    public void backTellsThePathCallbackItWasCancelled() {
        ImageCropActivity.albumResultCallback = result -> files = result;
        ImageCropActivity.pathResultCallback = result -> cancelled = result;
        ImageCropActivity crop = open(0);
        crop.onBackPressed();
        assertEquals("User canceled.", cancelled);
        // Back clears the album callback without calling it, so files stays null.
        assertNull(ImageCropActivity.albumResultCallback);
        assertNull(files);
        assertTrue(crop.isFinishing());
    }
}
