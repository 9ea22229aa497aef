/*
 * Opens the full-screen picture viewer the way a goods-detail grid would: three remote images from
 * the test server, the tapped cell's origin and size, and the start page. ImageFragment pages load
 * the images, and the tests wait until a page shows a bitmap as wide as the screen. The tests
 * check the centre colour against the server's placeholder and that a tap on the picture closes
 * the viewer. They also check that back on a page other than the opened one closes at once. The
 * until helper advances the main looper's clock while real time passes, so both animations and
 * background loading can finish.
 */
package com.calnelor.education.album;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.TestSupport;
import com.calnelor.showpicture.ImageFragment;
import com.calnelor.showpicture.R;
import com.calnelor.showpicture.SimpleShowPictureActivity;
import com.calnelor.showpicture.model.ContentImg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleShowPictureActivityTest {

    /** The server's placeholder colour of /files/cover-2.png (second of its palette). */
    private static final int COVER_2 = 0x2A9D8F;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Opens the viewer with the extras the goods detail puts in: three pictures, the tapped one at curPos. */
    private static SimpleShowPictureActivity open(int curPos) {
        ArrayList<ContentImg> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ContentImg img = new ContentImg();
            // Every url carries the same resize query string; min_img_url is the same url, so the
            // small and full image are one file.
            img.img_url = TestSupport.server().baseUrl() + "/files/cover-" + i + ".png?x-oss-process=image/resize,w_160";
            img.min_img_url = img.img_url;
            images.add(img);
        }
        Bundle bundle = new Bundle();
        // The tapped cell sits at 40, 60 and is 160x120 in size.
        bundle.putInt("posx", 40);
        bundle.putInt("posy", 60);
        bundle.putInt("item_width", 160);
        bundle.putInt("item_height", 120);
        bundle.putInt("cur_pos", curPos);
        bundle.putParcelableArrayList("imgdata", images);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleShowPictureActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(SimpleShowPictureActivity.class, intent).setup().get();
    }

    /** Runs the main looper, clock and animations included, until the condition holds. */
    private static void until(String what, BooleanSupplier condition) {
        // The ten-second limit uses wall-clock time, because the looper's clock is the thing being
        // advanced.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives work on other threads, such as image loading, time to
                // progress between looper steps. An interrupt fails the test.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ImageView picture(SimpleShowPictureActivity viewer, int position) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // The pager keeps several page fragments alive, so the page is found by its position
            // argument, and one without a view yet is skipped.
            if (f instanceof ImageFragment && f.requireArguments().getInt("position") == position && f.getView() != null) {
                return f.getView().findViewById(R.id.img_photoview);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static Bitmap shown(ImageView view) {
        // Null while no BitmapDrawable is set, for example before loading finishes.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Package-private because PhotoViewAttacherTest reuses it; the up comes 50 ms after the down,
     * short enough to count as a tap.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheTappedPictureFullScreenAndFliesBackOnTap() {
        SimpleShowPictureActivity viewer = open(1);
        TextView indicator = viewer.findViewById(R.id.tv_picture_indicator);
        // cur_pos 1 is the second of three pictures.
        assertEquals("2/3", indicator.getText().toString());

        ImageView img = picture(viewer, 1);
        // Waiting for the screen width tells the full image apart from any smaller bitmap shown
        // first.
        until("the full picture", () -> shown(img) != null && shown(img).getWidth() == AppGlobals.screenWidth);
        Bitmap bitmap = shown(img);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {   // scaling may round a channel by one
            assertEquals(COVER_2 >> shift & 0xFF, pixel >> shift & 0xFF, 2.0);
        }
        // The view itself reaches the screen width only once the opening animation has run.
        until("the picture to fill the screen", () -> img.getWidth() == AppGlobals.screenWidth);

        tap(img, img.getWidth() / 2f, img.getHeight() / 2f);
        // Closing runs through an animation, so finishing is polled rather than checked at once.
        until("the viewer to close", viewer::isFinishing);
    }

    @Test
    public void anotherPageClosesAtOnceOnBack() {
        SimpleShowPictureActivity viewer = open(0);
        ViewPager pager = viewer.findViewById(R.id.vp_show_picture);
        // Passing false jumps without smooth scrolling, though the page change is still polled.
        pager.setCurrentItem(2, false);
        until("the third page", () -> pager.getCurrentItem() == 2);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_picture_indicator)).getText().toString());
        // The viewer was opened on page 0, so page 2 has no cell to fly back to, and back finishes
        // straight away.
        assertFalse(viewer.canAnimateBack());

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
