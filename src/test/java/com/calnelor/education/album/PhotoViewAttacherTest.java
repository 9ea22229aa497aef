/*
 * Exercises PhotoViewAttacher directly on a bare ImageView in a plain activity, without any viewer
 * screen around it. Setup builds the view, gives it a bitmap, attaches the zoom helper and records
 * which tap listener fired in tapped. Touches are sent as hand-made MotionEvents, and the main
 * looper is idled after them so delayed gesture callbacks are delivered. The tests cover the
 * fitted rectangle, tap hit-testing and the double-tap zoom cycle with edge clamping on drags.
 */
package com.calnelor.education.album;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnelor.showpicture.photoview.PhotoViewAttacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The viewer's zoom: a 100x100 picture in a 400x200 view, fitted at 2x and centred (x 100..300). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PhotoViewAttacherTest {

    private ImageView view;
    private PhotoViewAttacher attacher;
    private String tapped;

    @Before
    public void picture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new ImageView(activity);
        // The fit scale is min(400 / 100, 200 / 100) = 2; the height decides it, which leaves 100
        // pixels free on each side.
        root.addView(view, new FrameLayout.LayoutParams(400, 200));
        activity.setContentView(root);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        attacher = new PhotoViewAttacher(view);
        attacher.setOnViewTapListener((v, x, y) -> tapped = "picture");
        attacher.setOnOutsideTapListener((v, x, y) -> tapped = "outside");
        // Idling lets the layout pass and anything the attacher posted finish before the display
        // rect is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void touch(int action, long at, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, action, x, y, 0));
    }

    /**
     * The second down comes 100 ms after the first, inside the double-tap window. The 400 ms idle
     * then runs out any pending single-tap confirmation, so a stray tap callback would show in
     * tapped.
     */
    private void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        touch(MotionEvent.ACTION_UP, t + 50, x, y);
        touch(MotionEvent.ACTION_DOWN, t + 100, x, y);
        touch(MotionEvent.ACTION_UP, t + 150, x, y);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void fitsThePictureAndTellsTapsOnAndBesideIt() {
        RectF rect = attacher.getDisplayRect();
        assertEquals(new RectF(100, 0, 300, 200), rect);

        // x 20 lies left of the picture's span of 100..300, so the outside listener fires; x 200
        // lies inside it.
        SimpleShowPictureActivityTest.tap(view, 20, 100);
        // A single tap is only reported once the double-tap window has passed, hence the idle
        // before each check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("outside", tapped);
        SimpleShowPictureActivityTest.tap(view, 200, 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("picture", tapped);
    }

    @Test
    public void doubleTapStepsTheZoomAndADragStopsAtTheEdge() {
        doubleTap(200, 100);
        assertEquals(PhotoViewAttacher.MID_SCALE, attacher.getScale(), 0.01f);
        // A double tap zooms without firing either single-tap listener.
        assertNull(tapped);

        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 200, 100);
        // A 1000-pixel drag down would open a gap above the picture, so the top is clamped to the
        // view's top.
        touch(MotionEvent.ACTION_MOVE, t + 50, 200, 1100);
        touch(MotionEvent.ACTION_UP, t + 60, 200, 1100);
        // 400x400 now: dragged down as far as it goes, its top edge is on the view's top
        assertEquals(0f, attacher.getDisplayRect().top, 0.5f);
        assertEquals(400f, attacher.getDisplayRect().height(), 0.5f);

        doubleTap(200, 100);
        assertEquals(PhotoViewAttacher.MAX_SCALE, attacher.getScale(), 0.01f);
        doubleTap(200, 100);
        // The third double tap goes from maximum back to the fitted scale, with the original
        // centred rectangle.
        assertEquals(1f, attacher.getScale(), 0.01f);
        assertEquals(new RectF(100, 0, 300, 200), attacher.getDisplayRect());
    }
}
