/*
 * Drives the user's area, MineActivity, opened from the home header for a freshly logged-in user,
 * across its account, settings and about tabs against the test server. openMine logs in a given
 * number, taps the header, starts MineActivity from the intent that tap produced and waits until
 * the account has loaded. The main and controller fields keep that home screen and the controller,
 * so tests can read the home header after a save or logout and can recreate the screen. NATIVE
 * graphics mode draws real bitmaps, which the avatar and icon pixel checks read, and results that
 * come from the server are polled with waitFor.
 */
package com.calnelor.education.mine;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.calnelor.album.activity.AlbumActivity;
import com.calnelor.education.album.FakeMediaStore;
import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.dialog.UpdateDialog;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.main.activity.MainActivity;
import com.calnelor.education.main.activity.NormalWebActivity;
import com.calnelor.education.mine.activity.MineActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.util.AppConstants;
import com.calnelor.education.util.DateUtils;
import com.calnelor.education.view.loopview.LoopView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class MineActivityTest {

    /**
     * Robolectric's application serves as the Context for resources, permissions, cache
     * directories and the FileProvider setup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The home screen built by the last openMine; tests read its header after saving or logging
     * out.
     */
    private MainActivity main;
    /**
     * Kept so a test can recreate MineActivity as on a configuration change; set by openMine.
     */
    private ActivityController<MineActivity> controller;

    @BeforeClass
    public static void startServer() {
        // Starts the shared test server once, before any test in the class needs it.
        TestSupport.server();
    }

    @Before
    public void consentGiven() {
        // Stores agree_secret as true before each test.
        SpUtils.put(AppGlobals.appContext, "agree_secret", true);
        // Records today's date as the date of the main page permissions before each test.
        UserPrefs.setMainPagePermissions(DateUtils.getTodayDate());
    }

    /** Home for the phone's user, then its header opens the user's area. */
    private MineActivity openMine(String phone) {
        // Logs in the given number on the server before the home screen is built, so the header
        // opens the user's area and not login.
        TestSupport.loggedIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cl_user).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // For a logged-in user the header must lead to MineActivity; any other screen fails the
        // helper at once.
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());
        // The intent from the tap is reused as it is, so MineActivity gets whatever extras the
        // home screen put on it.
        controller = Robolectric.buildActivity(MineActivity.class, intent).setup();
        MineActivity mine = controller.get();
        TextView grade = mine.findViewById(R.id.grade_text);
        // The level text stays empty until the account has loaded, so non-empty text marks the
        // load as done.
        waitFor("the account", () -> grade.getText().length() > 0);
        return mine;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at that point.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags the level wheel by whole rows (positive = down the list) and lets it settle. */
    private void turnWheel(LoopView wheel, int rows) {
        // One row is taken as 16sp converted to pixels, times 2.2; at a density of 1 that gives
        // 35.2 px.
        float rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, app.getResources().getDisplayMetrics()) * 2.2f;
        long t = SystemClock.uptimeMillis();
        // The drag is centred on the wheel's middle: for 2 rows of 35.2 px it starts 35.2 px below
        // the middle and ends 35.2 px above it, and moving the finger up moves the selection down
        // the list.
        float y = wheel.getHeight() / 2f + rows * rowHeight / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten moves 20 ms apart, each covering a tenth of the distance, make a steady drag rather
        // than a single jump.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y - rows * rowHeight * i / 10, 0));
        }
        // This last move and the up come at the end position much later, so the release follows a
        // pause instead of the quick drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 50, y - rows * rowHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, y - rows * rowHeight, 0));
        // 500 ms of looper time lets the wheel finish scrolling and snap to a row before the
        // caller confirms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads the middle pixel; the cast fails unless the view holds a BitmapDrawable, so callers
     * wait for one first.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test, so a caller always gets the body of a
        // successful answer.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void editedNicknameGenderAndClassLevelAreSavedOnBackAndShownAtHome() {
        MineActivity mine = openMine("13800000081");
        View account = mine.findViewById(R.id.fragment_container);
        // A newly logged-in number starts with a generated nickname and the first level.
        assertEquals("用户0081", text(account, R.id.nickname_edit));
        assertEquals("小班", text(account, R.id.grade_text));

        ((EditText) account.findViewById(R.id.nickname_edit)).setText("乐乐");
        account.findViewById(R.id.female_button).performClick();
        account.findViewById(R.id.grade_text).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.picker_container).getVisibility());
        // Turning two rows down moves the level from 小班 to 大班, which is saved as class_level 3.
        turnWheel(mine.findViewById(R.id.loopView), 2);
        mine.findViewById(R.id.confirm_view).performClick();
        // Confirming closes the picker and writes the chosen level into the account form.
        assertEquals(View.GONE, mine.findViewById(R.id.picker_container).getVisibility());
        assertEquals("大班", text(account, R.id.grade_text));

        mine.findViewById(R.id.back_layout).performClick();
        // With changes pending, back does not leave at once; the screen finishes only after the
        // save answer arrives.
        assertFalse("waits for the save", mine.isFinishing());
        waitFor("the save", mine::isFinishing);
        Map<String, Object> stored = TestSupport.server().user("13800000081");
        assertEquals("乐乐", stored.get("nickname"));
        // Tapping the female button is stored as gender 2.
        assertEquals(2, ((Number) stored.get("gender")).intValue());
        assertEquals(3, ((Number) stored.get("class_level")).intValue());
        assertEquals("乐乐", UserPrefs.getNickName());
        assertEquals(3, UserPrefs.getClassLevel());
        // The new nickname also reaches the home header without the home screen being rebuilt.
        assertEquals("乐乐", text(main.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("no error toast (upload sign included)", null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNothingChangedBackSendsNothing() {
        MineActivity mine = openMine("13800000002");
        View account = mine.findViewById(R.id.fragment_container);
        // The user's level is preselected and kept when the wheel is not turned.
        assertEquals("一年级", text(account, R.id.grade_text));
        account.findViewById(R.id.grade_text).performClick();
        mine.findViewById(R.id.confirm_view).performClick();
        assertEquals("一年级", text(account, R.id.grade_text));
        // A gender toggled there and back is no change.
        assertEquals(2, UserPrefs.getGender());
        account.findViewById(R.id.male_button).performClick();
        account.findViewById(R.id.female_button).performClick();

        mine.findViewById(R.id.back_layout).performClick();
        // Finishing right on the click shows that no save request was awaited.
        assertTrue("left at once, without a request", mine.isFinishing());
    }

    @Test
    public void turnedTheScreenKeepsItsTabAndItsFragmentsAndStillSavesTheAccount() {
        openMine("13800000087").findViewById(R.id.tab_second).performClick();
        shadowOf(getMainLooper()).idle();
        // The screen is recreated while the second tab is selected; afterwards both fragments
        // exist and the settings row is visible, so the tab was kept.
        MineActivity mine = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, mine.getSupportFragmentManager().getFragments().size());
        assertTrue(mine.findViewById(R.id.clear_cache_layout).isShown());

        mine.findViewById(R.id.tab_first).performClick();
        shadowOf(getMainLooper()).idle();
        // Switching back hides settings and shows the account form again after recreation.
        assertFalse(mine.findViewById(R.id.clear_cache_layout).isShown());
        EditText nickname = mine.findViewById(R.id.nickname_edit);
        assertTrue(nickname.isShown());
        nickname.setText("安安");
        mine.findViewById(R.id.back_layout).performClick();
        waitFor("the save", mine::isFinishing);
        // The save after recreation still reaches the server, so the recreated account fragment is
        // the one wired to back.
        assertEquals("安安", TestSupport.server().user("13800000087").get("nickname"));
    }

    @Test
    public void aRefusedSaveKeepsTheProfileAndStillGoesBack() {
        MineActivity mine = openMine("13800000088");
        View account = mine.findViewById(R.id.fragment_container);
        ((EditText) account.findViewById(R.id.nickname_edit)).setText(" ");
        account.findViewById(R.id.male_button).performClick();

        mine.findViewById(R.id.back_layout).performClick();
        // The screen still finishes after a refusal; the server's message is shown as a toast.
        waitFor("the answer", mine::isFinishing);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Both the local prefs and the server keep the old gender 0 and the old nickname.
        assertEquals(0, UserPrefs.getGender());
        assertEquals("用户0088", UserPrefs.getNickName());
        assertEquals(0, ((Number) TestSupport.server().user("13800000088").get("gender")).intValue());
    }

    @Test
    public void aPickedPictureIsUploadedToTheServersStorageThenSavedAndShown() throws Exception {
        MineActivity mine = openMine("13800000083");
        View account = mine.findViewById(R.id.fragment_container);
        String before = UserPrefs.getAvatar();

        // The fake media store is installed and the read permission granted so the album can list
        // the added image.
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File picture = new File(FakeMediaStore.addImage(new File(app.getExternalFilesDir(null), "Camera"),
                "picked.png", 64, 64, 0xFF0000, 100));
        // The added file is overwritten with a real 64×64 red PNG, so both the uploaded bytes and
        // the shown pixel can be checked.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the avatar row opens the album screen, which is then built from that same
        // intent.
        account.findViewById(R.id.avatar_layout).performClick();
        Intent albumStarted = shadowOf(mine).getNextStartedActivity();
        assertEquals("the album opens", AlbumActivity.class.getName(), albumStarted.getComponent().getClassName());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumStarted).setup().get();
        RecyclerView grid = album.findViewById(com.calnelor.album.R.id.rv_content_list);
        // Waits until the album lists exactly the one picture added above.
        waitFor("the device's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // Gives the grid looper time to lay out its row so the view holder at position 0 can be
        // found.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The stored avatar changes only once the upload has finished and its URL has come back.
        waitFor("the upload", () -> !UserPrefs.getAvatar().equals(before));
        String avatar = UserPrefs.getAvatar();
        // The uploaded file lives in the server's storage under /files/yoka/avatar/ and keeps the
        // .png extension.
        assertTrue(avatar, avatar.startsWith(ApiConfig.baseUrl + "/files/yoka/avatar/"));
        assertTrue(avatar.endsWith(".png"));
        ImageView shown = account.findViewById(R.id.avatar_image);
        // The shown image is polled until it is a bitmap whose middle pixel is red, meaning the
        // new picture was loaded.
        waitFor("the new avatar", () -> shown.getDrawable() instanceof BitmapDrawable && centre(shown) == Color.RED);
        // The file served back must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), get(avatar));

        mine.findViewById(R.id.back_layout).performClick();
        waitFor("the save", mine::isFinishing);
        // The avatar URL reaches the user's record only with the save on back.
        assertEquals(avatar, TestSupport.server().user("13800000083").get("avatar"));
    }

    @Test
    public void logoutEndsTheSessionClearsTheUserAndStartsTheLogin() throws Exception {
        MineActivity mine = openMine("13800000084");
        // The token is read before logout so the test can later check that the server no longer
        // accepts it.
        String token = UserPrefs.getToken();

        mine.findViewById(R.id.logout_button).performClick();
        // peekNextStartedActivity leaves the intent in place; the following getNextStartedActivity
        // consumes it.
        waitFor("the login flow", () -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine.isFinishing());
        assertFalse(UserPrefs.isLoggedIn());
        // The home header falls back to its hint text once the user is cleared.
        assertEquals(app.getString(R.string.hint_click_setting), text(main.getWindow().getDecorView(), R.id.tv_name));
        HttpURLConnection info = (HttpURLConnection) new URL(ApiConfig.baseUrl + "/api/user/info").openConnection();
        info.setRequestProperty("Authorization", "Bearer " + token);
        // After logout the server answers 401 to the old token on the user info endpoint.
        assertEquals("the token is ended", 401, info.getResponseCode());
    }

    @Test
    public void settingsShowAndClearTheCacheAndOpenTheAgreements() throws Exception {
        File glide = Glide.getPhotoCacheDir(app);
        glide.mkdirs();
        // 3 * 1024 * 1024 / 2 is 1,572,864 bytes, and with the 10-byte file the total is 1,572,874
        // bytes, about 1.50001 MB, so the screen shows 1.5MB.
        Files.write(new File(glide, "cached").toPath(), new byte[3 * 1024 * 1024 / 2]);
        File other = new File(app.getCacheDir(), "other");
        Files.write(other.toPath(), new byte[10]);
        MineActivity mine = openMine("13800000085");
        mine.findViewById(R.id.tab_second).performClick();
        shadowOf(getMainLooper()).idle();
        View settings = mine.findViewById(R.id.fragment_container);
        assertEquals("1.5MB", text(settings, R.id.cache_size_text));
        assertEquals("V1.0.1", text(settings, R.id.version_text));

        settings.findViewById(R.id.clear_cache_layout).performClick();
        // Clearing runs asynchronously, so the test waits until the label reads 0MB, then checks
        // that both files are gone.
        waitFor("the cleared cache", () -> text(settings, R.id.cache_size_text).equals("0MB"));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(glide, "cached").exists());
        assertFalse(other.exists());

        settings.findViewById(R.id.user_agreement_layout).performClick();
        Intent web = shadowOf(mine).getNextStartedActivity();
        assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());
        // Both agreement rows open NormalWebActivity with a fixed URL, and each page is fetched to
        // check its content.
        assertEquals(AppConstants.userAgreementUrl, web.getStringExtra("weblink"));
        assertTrue(new String(get(AppConstants.userAgreementUrl), "UTF-8").contains("用户协议"));
        settings.findViewById(R.id.privacy_agreement_layout).performClick();
        web = shadowOf(mine).getNextStartedActivity();
        assertEquals(AppConstants.privacyAgreementUrl, web.getStringExtra("weblink"));
        assertTrue(new String(get(AppConstants.privacyAgreementUrl), "UTF-8").contains("隐私政策"));

    }

    @Test
    @Config(qualifiers = "de-w640dp-h360dp-land")
    public void settingsSizeTheCacheWhereTheLocaleWritesADecimalComma() {
        Glide.getPhotoCacheDir(app).mkdirs();
        MineActivity mine = openMine("13800000087");
        mine.findViewById(R.id.tab_second).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("0,0MB", text(mine.findViewById(R.id.fragment_container), R.id.cache_size_text));
    }

    @Test
    public void checkVersionRunsTheUpdateFlowOfTheSplash() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission and permission to install packages are granted so the update flow can
        // download and hand the file to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // FileProvider keeps its roots in a static map; clearing it makes it build them again for
        // this test's application.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MineActivity mine = openMine("13800000089");
        mine.findViewById(R.id.tab_second).performClick();
        shadowOf(getMainLooper()).idle();
        View settings = mine.findViewById(R.id.fragment_container);

        // With no version on the server the check ends in the already-latest toast and shows no
        // dialog.
        TestSupport.server().clearVersion();
        settings.findViewById(R.id.check_version_layout).performClick();
        waitFor("the answer", () -> app.getString(R.string.already_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 1.0.2 is newer than the V1.0.1 shown in settings, so this check opens the update dialog.
        TestSupport.server().setVersion("1.0.2", 0);
        settings.findViewById(R.id.check_version_layout).performClick();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("发现新版本 V1.0.2", text(dialog, R.id.tv_title));
        Thread.sleep(850); // the button ignores a second tap within 800 ms, in any test
        dialog.findViewById(R.id.tv_positive).performClick();
        // After the download, the dialog starts a view intent for the file with the APK MIME type
        // and its progress reads 100%.
        waitFor("the installer", () -> shadowOf(mine).peekNextStartedActivity() != null);
        Intent install = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("100%", text(dialog, R.id.tv_progress));
    }

    @Test
    public void aboutShowsTheAppIconRounded() {
        MineActivity mine = openMine("13800000086");
        mine.findViewById(R.id.tab_third).performClick();
        shadowOf(getMainLooper()).idle();
        ImageView icon = mine.findViewById(R.id.about_icon);
        waitFor("the icon", () -> icon.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        Bitmap launcher = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher);
        // The middle of the shown icon has to match the middle of the launcher icon, so the same
        // image is displayed.
        assertEquals(launcher.getPixel(launcher.getWidth() / 2, launcher.getHeight() / 2), centre(icon));
        // The top-left corner is fully transparent while the middle of the top edge is not, so
        // only the corners are cut and the edges stay intact.
        assertEquals("corner cut", 0, Color.alpha(bitmap.getPixel(0, 0)));
        assertNotEquals(0, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, 0)));
    }
}
