/*
 * Timing helpers for the boss tests: runUntil alternates advancing the main looper's clock with
 * short real sleeps until a condition holds, runFor only advances the clock, and shown makes an
 * activity's window count as visible so animations tied to visibility start.
 */
package com.calnelor.education.answer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The boss screens animate: waits advance the main looper's clock as well as running it. */
final class Quiz {

    private Quiz() {
    }

    /**
     * The condition is checked before any time passes, so a condition that already holds returns
     * at once; the 20-second deadline is measured in real time, not looper time.
     */
    static void runUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the looper clock forward 50 ms, so posted delays and animations
            // progress even though no real time passes for them.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives other threads, such as network replies, time to post
                // their results to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric leaves an activity's window reported as not visible (getWindowVisibility GONE), so
     * drawables that start on visibility, as Lottie's do, never start: the window is shown as the
     * system would show it.
     */
    static <T extends Activity> T shown(T activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        runFor(100);
        return activity;
    }

    /**
     * Steps in 50 ms slices and rounds up: runFor(120) idles at t = 0, 50 and 100, which is 150 ms
     * in all.
     */
    static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
