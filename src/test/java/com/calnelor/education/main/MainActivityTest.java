/*
 * Exercises the home screen and its first-run gates under Robolectric, against the shared test
 * server. Helpers store consent, a login, and the date the phone permission was last asked, then
 * start MainActivity. The tests cover, in turn: the curricula pages and the user header; the
 * consent dialog's links and its confirm path through the phone permission; a second link press
 * soon after the first; refusing consent; how often the permission is asked; and an expired
 * session. ViewPager2 pages are reached by their fragment tags, and async results are polled with
 * waitFor.
 */
package com.calnelor.education.main;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.dialog.PermissionTipDialog;
import com.calnelor.baselib.model.UserData;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.dialog.tip.ConfirmDialog;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.NormalWebActivity;
import com.calnelor.education.main.fragment.MainFragment;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.study.activity.StudyActivity;
import com.calnelor.education.util.ClassLevelManager;
import com.calnelor.education.util.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainActivityTest {

    /**
     * Used for shadows of the application (permissions) and for resolving expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * With agree_secret stored the consent dialog is skipped; askedOn is stored as the date the
     * phone permission was last asked, so today's date keeps it from being asked.
     */
    private static void consentGiven(String askedOn) {
        SpUtils.put(AppGlobals.appContext, "agree_secret", true);
        UserPrefs.setMainPagePermissions(askedOn);
    }

    /**
     * Stores the user and token as a logged-in session with a "Bearer" token type; only the user
     * id is filled in.
     */
    private static void loggedIn(String token, String userId) {
        UserData user = new UserData();
        user.id = userId;
        UserPrefs.saveLogin(user, token, "Bearer");
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The pager's adapter is set only after the curricula load, so waiting for it waits for the
     * list.
     */
    private static ViewPager2 pagesOf(MainActivity main) {
        ViewPager2 pager = main.findViewById(R.id.vp_container);
        waitFor("the curricula", () -> pager.getAdapter() != null);
        return pager;
    }

    private static int coverRes(MainActivity main, int page) {
        ViewPager2 pager = main.findViewById(R.id.vp_container);
        // Jumps without smooth scrolling, then idles so the FragmentStateAdapter attaches that
        // page's fragment.
        pager.setCurrentItem(page, false);
        shadowOf(getMainLooper()).idle();
        // FragmentStateAdapter tags each fragment "f" followed by its item id, which by default is
        // the position, so page 1 is "f1".
        View root = main.getSupportFragmentManager().findFragmentByTag("f" + page).requireView();
        return shadowOf(((ImageView) root.findViewById(R.id.study_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeListsTheCurriculaWithTheUsersHeaderAndOpensStudy() {
        consentGiven(DateUtils.getTodayDate());
        loggedIn(TestSupport.server().login("13800000001"), "1");
        // Clears the cached class levels so the later check proves home loads them again.
        ClassLevelManager.setClassLevels(null);
        MainActivity main = start();

        assertEquals(3, pagesOf(main).getAdapter().getItemCount());
        TextView name = main.findViewById(R.id.tv_name);
        waitFor("the user's name", () -> "小明".contentEquals(name.getText()));
        assertEquals("120", ((TextView) main.findViewById(R.id.tv_points)).getText().toString());
        waitFor("the class levels", () -> ClassLevelManager.getClassLevels() != null);
        assertEquals(6, ClassLevelManager.getClassLevels().size());
        // Page 0 is a curriculum the user can open, and page 1 is one not paid for, which shows
        // the lock image.
        assertEquals(R.mipmap.homepage_img_start, coverRes(main, 0));
        assertEquals("not paid for", R.mipmap.homepage_img_start_lock, coverRes(main, 1));

        pagesOf(main).setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        // A tap on the cover fragment's root opens study with that curriculum's id.
        main.getSupportFragmentManager().findFragmentByTag("f0").requireView().performClick();
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("1", study.getStringExtra("curriculum_id"));

        // a cover made without a curriculum shows the locked image and a tap opens nothing
        MainFragment bare = new MainFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bare).commitNow();
        ImageView cover = bare.requireView().findViewById(R.id.study_img);
        assertEquals(R.mipmap.homepage_img_start_lock, shadowOf(cover.getDrawable()).getCreatedFromResId());
        bare.requireView().performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void consentLinksOpenTheServersAgreementsAndAgreeingAsksForThePhoneThenStartsTheSdks() throws Exception {
        // The ANDROID_ID set here is the value AppGlobals.appChannel is expected to hold once the
        // permission is granted.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        MainActivity main = start();
        // No consent is stored in this test, so start() shows the consent dialog first.
        ConfirmDialog consent = (ConfirmDialog) ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // Each link is clicked directly on its span, with no touch needed, and must start
            // NormalWebActivity.
            link.onClick(content);
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());
            HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("weblink")).openConnection();
            assertEquals(200, page.getResponseCode());
            // The \A delimiter makes the whole response one token, so next() returns the full
            // page.
            String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // The title extra has its 《》 brackets removed before the page text is searched for it.
            String title = web.getStringExtra("title").replaceAll("[《》]", "");
            assertTrue(html + " should be " + title, html.contains(title));
        }

        consent.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(SpUtils.getBoolean(app, "agree_secret", false));
        // Confirming stores agree_secret and then shows the permission tip dialog while the phone
        // permission is requested.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionTipDialog);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, ask.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric does not send a permission result, so it is granted on the shadow and the
        // activity's callback is called by hand with the same request code.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("device-42", AppGlobals.appChannel);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured, so a touch finds the link
    public void aLinkPressedAgainSoonAfterAClickOpensAgain() {
        // Real text layout (native graphics mode) is needed so the touch coordinates below fall on
        // the link.
        MainActivity main = start();
        shadowOf(getMainLooper()).idle();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Takes the link's middle character, e.g. span 10 to 20 gives offset 15, then turns it
        // into x from its horizontal position and y from the middle of its line, both shifted by
        // the TextView's padding.
        int middle = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = content.getLayout();
        int line = layout.getLineForOffset(middle);
        float x = content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(middle);
        float y = content.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        for (int press = 0; press < 2; press++) { // the second press comes 300 ms after the first
            long t = SystemClock.uptimeMillis();
            // The down and up events are 300 ms apart in looper time; each pair must start the
            // page, so the second press right after the first is not swallowed.
            content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            content.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
            Intent web = shadowOf(main).getNextStartedActivity();
            assertNotNull("press " + (press + 1) + " opens the page", web);
            assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());
        }
    }

    @Test
    public void refusingTheAgreementsExitsTheApp() {
        MainActivity main = start();
        // Refusing consent finishes the activity and kills the process.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void thePhonePermissionIsAskedAgainTwoDaysAfterTheLastTime() {
        // 3 × 86,400,000 ms is three days; the date is formatted as yyyy-MM-dd, the same form as
        // DateUtils.getTodayDate() compared below.
        String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86_400_000L));
        consentGiven(threeDaysAgo);
        MainActivity main = start();
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // Asking again also stores today as the last-asked date.
        assertEquals(DateUtils.getTodayDate(), UserPrefs.getMainPagePermissions());

        consentGiven(DateUtils.getTodayDate());
        MainActivity again = start();
        // With today stored, the next start does not ask.
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void anExpiredSessionLogsOutAndStartsTheLoginAndTheErrorViewRetries() {
        consentGiven(DateUtils.getTodayDate());
        // The server rejects this token, so the first request logs the user out, opens
        // PhoneLoginActivity, and shows the login_again toast.
        loggedIn("expired-token", "1");
        MainActivity main = start();

        waitFor("the login flow", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserPrefs.isLoggedIn());
        assertEquals(app.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());

        View error = main.findViewById(R.id.nrcv_content);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        // The refresh retries loading; the three curricula arrive even though the user is now
        // logged out, and the error view hides.
        error.findViewById(R.id.btn_refresh).performClick();
        assertEquals(3, pagesOf(main).getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());
    }
}
