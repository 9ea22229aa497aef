/*
 * Tests the splash screen's version check and update flow, against the shared test server and
 * Robolectric's paused looper and frame clock. Before each test, storage and install permissions
 * are granted and FileProvider's cached roots are cleared. Each test picks a server version (none,
 * optional, mandatory, or one whose download fails), starts SplashActivity from a launcher intent,
 * and then follows either the delayed jump home or the update dialog through download and the
 * install intent. The splash field holds the current activity for the helpers. Real sleeps are
 * mixed with looper time so network threads can deliver while time is advanced in steps.
 */
package com.calnelor.education.main;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.RequestParams;
import com.calnelor.baselib.dialog.UpdateDialog;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.api.CommonApiManager;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.SplashActivity;
import com.calnelor.education.view.LevelImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and read by installIntent() and the tests.
     */
    private SplashActivity splash;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void grantStorage() throws Exception {
        // The write permission allows the APK download; setCanRequestPackageInstalls(true) lets
        // the install intent go out directly, and the mandatory test turns it off to get the
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // FileProvider keeps the roots it first saw; each test has its own storage directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private ActivityController<SplashActivity> start() {
        // A launcher intent, as when the app is started from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        splash = controller.get();
        return controller;
    }

    private UpdateDialog updateDialog() {
        // Waits until the dialog the version check shows is the latest one.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The button ignores a second tap within 800 ms of the last one, in any test. */
    private static void tapPositive(UpdateDialog dialog) {
        try {
            // 850 ms of real time is more than the 800 ms window, so the click is never dropped as
            // a repeat of a tap from an earlier test.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        dialog.findViewById(R.id.tv_positive).performClick();
    }

    private Intent installIntent() {
        ShadowActivity shadow = shadowOf(splash);
        // Only the head of the started-intent queue is checked, so the next started activity must
        // be the ACTION_VIEW install one, or this wait times out.
        waitFor("the installer", () -> {
            Intent next = shadow.peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        return shadow.getNextStartedActivity();
    }

    private static long servedApkSize() {
        Map<String, String> params = new HashMap<>();
        params.put("version_no", "1.0.1");
        // Asks the server, through the app's own API, about version 1.0.1 and returns the size of
        // the newer APK it offers; blockingFirst waits for the response.
        return CommonApiManager.getInstance().getApi().getVersionInfo(params).blockingFirst().newVersion.filesize;
    }

    @Test
    public void withNoNewerVersionTheLogoAnimatesAndHomeOpensAfterFourAndAHalfSeconds() {
        // With no newer version the splash goes straight to its timed jump home.
        TestSupport.server().clearVersion();
        // With frames paused, the logo animation moves on only as looper time advances.
        ShadowChoreographer.setPaused(true);
        start();
        long waited = 0;
        // Advances looper time 100 ms at a time and sleeps 10 ms of real time each round so
        // network answers can land; it gives up after 10 s of looper time.
        while (shadowOf(splash).peekNextStartedActivity() == null && waited < 10_000) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            waited += 100;
            sleep();
        }
        // Home must not open before 4500 ms of looper time.
        assertTrue("home opened only after " + waited + " ms", waited >= 4500);
        // An image level above 100 shows the logo animation advanced while waiting.
        assertTrue(((LevelImageView) splash.findViewById(R.id.siv_logo)).getImageLevel() > 100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backingOutBeforeHomeOpensLeavesItClosed() {
        TestSupport.server().clearVersion();
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> controller = start();
        // An answer that comes after the first frame was asked for waits for that frame: the clock moves on a millisecond at a time
        waitFor("home to be due", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
            return shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 4000;
        });
        splash.finish();
        // Finishing and destroying before the delay ends must cancel it; the 5 s idle then runs
        // past when it was due.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndHandsItToTheInstaller() {
        // The second argument is 0 here and 1 in the mandatory test; with 0 the "later" button
        // shows.
        TestSupport.server().setVersion("1.0.2", 0);
        start();
        UpdateDialog dialog = updateDialog();
        assertEquals("发现新版本 V1.0.2", text(dialog, R.id.tv_title));
        assertEquals("新版本 1.0.2", text(dialog, R.id.tv_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_negative).getVisibility());

        tapPositive(dialog);
        Intent install = installIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.calnelor.education.updateFileProvider", install.getData().getAuthority());
        // The dialog's progress text reaches 100% by the time the install intent is sent.
        assertEquals("100%", text(dialog, R.id.tv_progress));
        // The saved file's length must equal the size the server reports, so the whole APK was
        // written.
        assertEquals(servedApkSize(), new File(CacheFiles.getApkPath("1.0.2")).length());
    }

    @Test
    public void aServerErrorOnTheDownloadIsAFailureAndNothingIsInstalled() {
        TestSupport.server().setVersion("1.0.2", 0);
        // The next request for this APK path fails, so the download shows the failure toast.
        TestSupport.server().failOnce("/files/yoka-1.0.2.apk");
        start();
        tapPositive(updateDialog());
        waitFor("the failure", () -> app.getString(R.string.app_alert_download_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // No partial file is left at the APK path after the failure.
        assertFalse(new File(CacheFiles.getApkPath("1.0.2")).exists());
    }

    @Test
    public void aCompleteApkGoesStraightToTheInstaller() throws Exception {
        TestSupport.server().setVersion("1.0.2", 0);
        File apk = new File(CacheFiles.getApkPath("1.0.2"));
        // A new byte array is filled with zeros; the file matches the served size, so the app
        // takes it as already downloaded.
        byte[] kept = new byte[(int) servedApkSize()];
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(kept);
        }
        start();
        UpdateDialog dialog = updateDialog();
        // With the file already present, the positive button shows update_confirm.
        assertEquals(app.getString(R.string.update_confirm), text(dialog, R.id.tv_positive));
        tapPositive(dialog);
        installIntent();
        // The first byte is still the 0 that was written, so the file was not fetched again.
        assertEquals("not downloaded again", 0, java.nio.file.Files.readAllBytes(apk.toPath())[0]);
    }

    @Test
    public void laterClosesTheDialogAndGoesHome() {
        TestSupport.server().setVersion("1.0.2", 0);
        start();
        UpdateDialog dialog = updateDialog();
        // "Later" closes the dialog and then opens home.
        dialog.findViewById(R.id.tv_negative).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMandatoryUpdateHasNoLaterAndRefusingItClosesEveryActivity() {
        TestSupport.server().setVersion("1.0.2", 1);
        // Without install permission, tapping update shows a prompt before any install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        start();
        UpdateDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_negative).getVisibility());

        tapPositive(dialog);
        waitFor("the install permission prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
            && !(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        // Coming back from settings cancelled on a mandatory update finishes the splash and closes
        // the update dialog.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertFalse(dialog.isShowing());
    }

    private static void sleep() {
        try {
            // A short real-time pause so background threads can run between looper steps.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
