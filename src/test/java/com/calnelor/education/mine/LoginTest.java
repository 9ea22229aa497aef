/*
 * Covers login: sending a logged-out user from the home header to one-key or SMS login depending
 * on the device's line-1 number, the one-key screen's agreement line and its token exchange, the
 * SMS code flow against the test server, the phone field's clear icon, and the home header after
 * login. The tests run the main looper by hand: nextScreen and tap idle it so that posted work
 * runs, and waitFor polls for results of server calls that finish later. consentGiven presets the
 * stored agreement flag and today's date before every test, and server-side state such as issued
 * codes is read back through TestSupport.server().
 */
package com.calnelor.education.mine;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.NormalWebActivity;
import com.calnelor.education.mine.activity.OneLoginActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.view.SendVerificationCodeButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LoginTest {

    /**
     * Number used by most tests; the one-key screen shows it masked as 138****0001.
     */
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void startServer() {
        // Starts the shared test server once, before any test in the class needs it.
        TestSupport.server();
    }

    @Before
    public void consentGiven() {
        // Stores agree_secret as true in shared preferences before each test.
        SpUtils.put(AppGlobals.appContext, "agree_secret", true);
        // Records today's date as the date of the main page permissions.
        UserPrefs.setMainPagePermissions(DateUtils.getTodayDate());
    }

    /**
     * Sets the number the TelephonyManager shadow reports; an empty string stands for a device
     * with no number, as at the second step of the routing test.
     */
    private static void lineNumber(String number) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(number);
    }

    /**
     * Idles first because the start may be posted rather than run at once; returns null when
     * nothing started. getNextStartedActivity consumes the intent, so each call sees only newer
     * starts.
     */
    private static String nextScreen(Activity from) {
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        Thread.sleep(850); // CommonUtils.isFastDoubleClick drops a second tap within its window
        // The click goes through performClick, so the view's listener runs just as for a tap.
        activity.findViewById(id).performClick();
        // Idling after the click runs handlers the click posted before the caller checks their
        // effects.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aLoggedOutUserOnAGatedScreenIsSentToOneKeyLoginOnlyWhenTheDeviceHasANumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lineNumber(PHONE);
        // The header of a logged-out home screen leads to a login screen, and the device number
        // decides which one.
        main.findViewById(R.id.cl_user).performClick();
        assertEquals(OneLoginActivity.class.getName(), nextScreen(main));

        lineNumber("");
        main.findViewById(R.id.cl_user).performClick();
        // With no device number, the same tap falls back to SMS login.
        assertEquals(PhoneLoginActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void oneKeyLoginNeedsTheAgreementThenTurnsTheSdkTokenIntoTheUser() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        lineNumber(PHONE);
        OneLoginActivity login = Robolectric.buildActivity(OneLoginActivity.class).setup().get();
        // Idling lets the screen fill in the masked number and the operator name before they are
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("138****0001", ((TextView) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals(login.getString(R.string.operator_cmcc),
                ((TextView) login.findViewById(R.id.login_operator)).getText().toString());
        // the agreement line names the operator's terms last, and its third link opens them from the server
        TextView protocol = login.findViewById(R.id.login_protocol);
        String and = login.getString(R.string.and), terms = "中国移动认证服务条款";
        // The expected text is the prefix, the privacy agreement, "and", the user agreement,
        // "and", then the operator's terms.
        assertEquals(login.getString(R.string.login_read_and_allow) + login.getString(R.string.privacy_agreement) + and
                + login.getString(R.string.user_agreement) + and + terms, protocol.getText().toString());
        Spanned line = (Spanned) protocol.getText();
        ClickableSpan[] links = line.getSpans(0, line.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        // getSpans gives no promised order, so the spans are sorted by start offset to make index
        // 2 the last link in the text.
        Arrays.sort(links, Comparator.comparingInt(line::getSpanStart));
        assertEquals(terms, line.subSequence(line.getSpanStart(links[2]), line.getSpanEnd(links[2])).toString());
        links[2].onClick(protocol);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(terms, web.getStringExtra("title"));
        // The terms page is expected under the app's configured base URL, which here points at the
        // test server.
        assertEquals(ApiConfig.baseUrl + "/stub/onekey/terms.html", web.getStringExtra("weblink"));
        HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("weblink")).openConnection();
        assertEquals(200, page.getResponseCode());
        // Fetching the page checks that the server serves terms that contain the title text.
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(terms));
        shadowOf(getMainLooper()).idle();

        // The help link on the one-key screen opens SMS login.
        login.findViewById(R.id.login_help).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), nextScreen(login));

        login.findViewById(R.id.login_step).performClick();
        // Without the agreement box checked, the login button only shows a toast and does not log
        // in.
        assertEquals(login.getString(R.string.login_protocol_not_allow), ShadowToast.getTextOfLatestToast());
        assertFalse(UserPrefs.isLoggedIn());

        ((CheckBox) login.findViewById(R.id.login_agree_check)).setChecked(true);
        login.findViewById(R.id.login_step).performClick();
        // The token exchange goes through the server, so the test polls until the screen finishes
        // instead of checking at once.
        waitFor("the login", login::isFinishing);
        // User id, nickname and token type all come from the server's answer and are stored in
        // UserPrefs.
        assertEquals("1", UserPrefs.getUserId());
        assertEquals("小明", UserPrefs.getNickName());
        assertEquals("Bearer", UserPrefs.getTokenType());
    }

    @Test
    public void smsLoginChecksThePhoneSendsACodeCountsDownAndLogsInWithTheRightCode() throws Exception {
        // A one-key screen is built first so the test can later check that it closes when SMS
        // login succeeds.
        OneLoginActivity oneKey = Robolectric.buildActivity(OneLoginActivity.class).setup().get();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phoneInput);
        EditText code = login.findViewById(R.id.codeInput);
        SendVerificationCodeButton send = login.findViewById(R.id.sendCodeButton);

        // A seven-digit number is refused on the device, and the empty lastCode shows that no
        // request reached the server.
        phone.setText("1380000");
        send.sendCodeText.performClick();
        assertEquals(login.getString(R.string.yk_phone_is_not_right), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server().lastCode("1380000"));

        phone.setText(PHONE);
        send.sendCodeText.performClick();
        // First wait until the server has issued a code, then until the button's text shows the
        // countdown, which ends in "s）".
        waitFor("the code", () -> TestSupport.server().lastCode(PHONE) != null);
        waitFor("the countdown", () -> send.sendCodeText.getText().toString().contains("s）"));
        String issued = TestSupport.server().lastCode(PHONE);

        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Picks a code certain to be wrong: 1111 if the issued code is 0000, otherwise 0000.
        code.setText(issued.equals("0000") ? "1111" : "0000");
        // tap waits past the double-tap window, so this first login press is not dropped.
        tap(login, R.id.loginButton);
        // The server's refusal message is shown as a toast word for word, and the user stays
        // logged out.
        waitFor("the server's refusal", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPrefs.isLoggedIn());

        code.setText(issued);
        // This second press also goes through tap, so it is not dropped as a double tap of the
        // first.
        tap(login, R.id.loginButton);
        waitFor("the login", login::isFinishing);
        // A successful SMS login also finishes the one-key screen built at the start of the test.
        assertTrue("the one-key screen under it closes too", oneKey.isFinishing());
        assertEquals("1", UserPrefs.getUserId());
        assertNotNull(UserPrefs.getToken());
    }

    /**
     * Sends a down and an up 50 ms apart at x, y = 10, with both events sharing the same down
     * time, as a real tap would.
     */
    private static void touch(EditText field, float x) {
        long t = android.os.SystemClock.uptimeMillis();
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void thePhoneFieldsClearIconStillWorksAfterTheFieldLeftTheWindowAndCameBack() {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phoneInput);
        phone.setText(PHONE);
        android.view.ViewGroup form = (android.view.ViewGroup) phone.getParent();
        // Removing and re-adding the field inside the same parent detaches it from the window and
        // attaches it again.
        form.removeView(phone);
        form.addView(phone, 0);
        // The first touch is at x = 100, away from the icon, and afterwards the right compound
        // drawable must be present.
        touch(phone, 100);   // back in the field: the icon shows
        assertNotNull(phone.getCompoundDrawables()[2]);
        // x lies 5 px inside the right padding edge, which is where the right compound drawable
        // sits, so this touch lands on the icon.
        touch(phone, phone.getWidth() - phone.getPaddingRight() - 5);   // on the icon
        // A touch on the icon empties the field even though it was detached and attached again.
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void afterLoginTheHomeHeaderShowsTheUserFetchedWithTheToken() throws Exception {
        // The home screen is built before login, so its header must update itself later without
        // being recreated.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.tv_name);
        // Before login the header must not already show the user's name.
        assertFalse("小明".contentEquals(name.getText()));

        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneInput)).setText(PHONE);
        ((SendVerificationCodeButton) login.findViewById(R.id.sendCodeButton)).sendCodeText.performClick();
        waitFor("the code", () -> TestSupport.server().lastCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.codeInput)).setText(TestSupport.server().lastCode(PHONE));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Goes through the full SMS flow: number, issued code, checked agreement, then the login
        // button.
        tap(login, R.id.loginButton);

        // The header is filled from a user request made with the new token; the points value also
        // comes from the server.
        waitFor("the user's name in the header", () -> "小明".contentEquals(name.getText()));
        assertEquals("120", ((TextView) main.findViewById(R.id.tv_points)).getText().toString());
    }
}
