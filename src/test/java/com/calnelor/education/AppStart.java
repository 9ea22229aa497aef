/*
 * Runs the launch flow under Robolectric with native graphics in a 640x360dp landscape xhdpi
 * configuration: splash, an optional update dialog, the home screen and an optional consent
 * dialog. Each step advances the main looper in time slices and polls with waitFor, then draws the
 * window's decor view into a PNG. Robolectric records started activities without launching them,
 * so the test reads the intent the splash started and builds MainActivity from it by hand.
 */
package com.calnelor.education;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (not part of the suite: the name matches no surefire pattern):
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * starts the stand-in server, runs the app from SplashActivity to the home screen and saves a PNG
 * of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class AppStart {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper's clock by two seconds, so delays posted up to then have run
        // before the first screenshot.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        save(splash.getWindow().getDecorView(), "1-splash");
        // Waits until either an update dialog exists or the splash has started another activity;
        // each poll adds 100 ms of looper time, within waitFor's 30-second wall-clock limit.
        waitFor("the version answer", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null;
        });
        Dialog update = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is captured and then closed through its negative
        // button, so the wait below can see the next activity start.
        if (update != null && update.isShowing()) {
            save(update.getWindow().getDecorView(), "2-update");
            update.findViewById(R.id.tv_negative).performClick();
        }
        waitFor("the home screen", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent home = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Waits until the ViewPager2 has an adapter, then gives the looper another second so a
        // dialog shown afterwards is caught.
        waitFor("the curricula", () -> ((androidx.viewpager2.widget.ViewPager2) main.findViewById(R.id.vp_container)).getAdapter() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Dialog consent = ShadowDialog.getLatestDialog();
        save(main.getWindow().getDecorView(), "3-home");
        if (consent != null && consent.isShowing()) {
            save(consent.getWindow().getDecorView(), "4-consent");
        }
    }

    /**
     * Measures the root at its current size before drawing; a view with zero width or height still
     * yields a 1x1 bitmap, because createBitmap rejects zero sizes.
     */
    private static void save(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute for the printed line;
        // missing directories are created first.
        File out = new File("target/screens/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen " + name + " -> " + out);
    }
}
