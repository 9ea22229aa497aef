/*
 * Exercises the drawing-lesson flow from start to end under Robolectric: guide, section list, the
 * loading screen that downloads the lesson files, camera capture, and the lesson that plays videos
 * and PAG animations. A shared test server supplies sections, files, purchase state and the user's
 * coins. Photos travel from the camera screen to the lesson over the default EventBus, and the
 * Photos subscriber listens there in every test. Screens are never really launched: each test
 * reads the next started intent and builds the following activity itself. Asynchronous work is
 * driven by idling the main looper or by polling with waitFor.
 */
package com.calnelor.education.osmo;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.common.screen.ScreenAdapter;
import com.calnelor.education.osmo.activity.OsmoGuideActivity;
import com.calnelor.education.osmo.activity.OsmoListActivity;
import com.calnelor.education.osmo.activity.OsmoLoadingActivity;
import com.calnelor.education.osmo.activity.OsmoMainActivity;
import com.calnelor.education.osmo.activity.OsmoTakePhotoActivity;
import com.calnelor.education.osmo.model.OsmoModel;
import com.calnelor.education.osmo.view.JavaCamera2View;
import com.calnelor.education.osmo.view.OsmoPagView;
import com.calnelor.education.video.model.SectionData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.recyclerview.widget.RecyclerView;

import org.libpag.PAGFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OsmoTest {

    /** Photos the camera screen hands on over EventBus. */
    public static class Photos {
        /**
         * Every bitmap posted on the default EventBus during a test lands here in arrival order,
         * so index 0 is the first photo.
         */
        final List<Bitmap> received = new ArrayList<>();

        @Subscribe
        public void on(Bitmap photo) {
            received.add(photo);
        }
    }

    /**
     * One subscriber per test instance; it is registered in listen and unregistered in
     * stopListening, so a test never sees an earlier test's photos.
     */
    private final Photos photos = new Photos();

    @BeforeClass
    public static void startServer() {
        // Called once before any test, so the server is up before the first screen asks it for
        // data.
        TestSupport.server();
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(photos);
        // Every media source reports a 1000 ms duration with no preparation delay, so video
        // playback ends on looper time rather than needing real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopListening() {
        // EventBus.getDefault is process-wide, so without this a previous test's subscriber would
        // keep collecting bitmaps posted in later tests.
        EventBus.getDefault().unregister(photos);
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Runs pending main-looper tasks first, so an activity started from a posted runnable is
     * recorded. It then returns the next started class name, or null when nothing started. Each
     * call consumes one recorded intent.
     */
    private static String nextScreen(Activity from) {
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theGuideStartsOrSkipsToTheSectionListAndSkippingIsRemembered() {
        Intent start = intent(OsmoGuideActivity.class).putExtra("curriculum_id", "3").putExtra("module_id", "36");
        OsmoGuideActivity guide = Robolectric.buildActivity(OsmoGuideActivity.class, start).setup().get();
        guide.findViewById(R.id.guide_start).performClick();
        Intent list = shadowOf(guide).getNextStartedActivity();
        assertEquals(OsmoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("curriculum_id"));
        assertEquals("36", list.getStringExtra("module_id"));
        // The default argument is true, so this passes when the flag is absent or true: Start must
        // not turn the guide off.
        assertTrue(SpUtils.getBoolean(AppGlobals.appContext, "show_osmo_guide", true));

        // A fresh guide with the same intent; Skip must both open the list and store
        // show_osmo_guide as false.
        guide = Robolectric.buildActivity(OsmoGuideActivity.class, start).setup().get();
        guide.findViewById(R.id.guide_skip).performClick();
        assertEquals(OsmoListActivity.class.getName(), nextScreen(guide));
        assertFalse(SpUtils.getBoolean(AppGlobals.appContext, "show_osmo_guide", true));
    }

    /** A grey NV21 frame of the preview's size, brighter by 1 every 4 columns (rows, once turned upright). */
    private static byte[] frame(int width, int height) {
        // NV21 is a full-size Y plane followed by an interleaved VU plane at quarter resolution,
        // so 320 x 240 needs 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma depends only on the column x = i % width, as 0x30 + x / 4. Column 0 gives 0x30 and
        // column 319 gives 0x30 + 79 = 0x7F, so the signed byte never wraps.
        for (int i = 0; i < width * height; i++) nv21[i] = (byte) (0x30 + i % width / 4);
        // Neutral chroma in every VU pair keeps the decoded image grey, so each RGB channel of a
        // pixel equals its luma.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        return nv21;
    }

    @Test
    public void theShutterTakesTheNextFrameCroppedToTheFrameAndHandsOnTheServersPicture() throws Exception {
        OsmoTakePhotoActivity camera = Robolectric.buildActivity(OsmoTakePhotoActivity.class).setup().get();
        JavaCamera2View preview = camera.findViewById(R.id.camera);
        assertTrue("the scan animation runs", ((OsmoPagView) camera.findViewById(R.id.pag_scan)).isPlaying());
        View frameView = camera.findViewById(R.id.iv_frame);

        // The click arms the capture; the next preview frame delivered after it is the one turned
        // into the photo.
        camera.findViewById(R.id.iv_retake).performClick();
        // The frame goes straight into the preview callback with no camera object. The photo then
        // arrives asynchronously over EventBus, so the test polls instead of idling.
        preview.onPreviewFrame(frame(320, 240), null);
        waitFor("the picture", () -> !photos.received.isEmpty());
        assertTrue(camera.isFinishing());
        Bitmap photo = photos.received.get(0);
        // Border expected on each side: a twentieth of the frame view's shorter side, at least 2
        // px. For example, a 300 x 200 frame gives a border of 10 and a 320 x 220 picture.
        int border = Math.max(2, Math.min(frameView.getWidth(), frameView.getHeight()) / 20);
        assertEquals("the frame's crop, framed by the server", frameView.getWidth() + 2 * border, photo.getWidth());
        assertEquals(frameView.getHeight() + 2 * border, photo.getHeight());
        // the photo's top row is the one the preview shows at the frame's top (less the 15-unit
        // margin): the 240 x 320 upright frame is drawn screen-wide and centred, so scaled up here
        float scale = (float) AppGlobals.screenWidth / 240;
        int[] at = new int[2];
        frameView.getLocationOnScreen(at);
        // Preview y of the frame's top: the frame view's screen y, less the scaled 15-unit margin,
        // less the gap (screenHeight - scaled frame height) / 2 that centring leaves above the
        // preview.
        float top = at[1] - ScreenAdapter.scale(15, ScreenAdapter.byHeight) - (AppGlobals.screenHeight - Math.round(320 * scale)) / 2;
        // Samples the middle column at row border, the first row inside the added border. The
        // pixel is grey, so the lowest (blue) byte is the luma.
        int luma = photo.getPixel(photo.getWidth() / 2, border) & 0xff;
        // Dividing by scale returns to upright-frame rows, each 4 of which add 1 to the luma in
        // frame(). The delta of 2 absorbs rounding in scaling and colour conversion.
        assertEquals("the frame's top row", 0x30 + top / scale / 4, luma, 2);
    }

    /**
     * Set when the class initialises, before any test runs; every URL in section361 is built on
     * it.
     */
    private static final String BASE = TestSupport.server().baseUrl();

    private static SectionData section361() {
        SectionData s = new SectionData();
        s.id = "361";
        s.section_name = "画一只小鸟";
        s.video_path = BASE + "/files/video-361.mp4?duration=3";
        // The draw model is read back through its own CREATOR, so these writes must follow exactly
        // the order and types that createFromParcel reads.
        android.os.Parcel p = android.os.Parcel.obtain();
        p.writeString("361");
        p.writeString("361");
        p.writeString(BASE + "/files/osmo/draw-video-361.mp4?duration=3");
        p.writeString(BASE + "/files/osmo/draw-361.pag");
        p.writeInt(0);
        p.writeString(BASE + "/files/osmo/teach-361.mp4?duration=3");
        p.writeString(BASE + "/files/osmo/product-361.pag");
        p.writeInt(0);
        // Rewinds to the first written value; otherwise createFromParcel would start reading past
        // the data just written.
        p.setDataPosition(0);
        s.draw = OsmoModel.CREATOR.createFromParcel(p);
        p.recycle();
        return s;
    }

    /**
     * Scrolls to the item, then forces an exact measure and layout at the list's current size, so
     * the holder for position is bound before findViewHolderForAdapterPosition is called. The
     * final idle runs whatever the click posts.
     */
    private static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theSectionListGatesChargedSectionsUntilBoughtAndOpensTheLoadingScreenWithTheSection() {
        String phone = "13800000361";
        TestSupport.loggedIn(phone);
        Intent start = intent(OsmoListActivity.class).putExtra("curriculum_id", "3").putExtra("module_id", "36");
        OsmoListActivity screen = Robolectric.buildActivity(OsmoListActivity.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.osmo_list_view);
        // Sections load from the server asynchronously; waitFor polls until the adapter holds all
        // three.
        waitFor("the sections", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        tapItem(list, 0);
        Intent loading = shadowOf(screen).getNextStartedActivity();
        assertEquals(OsmoLoadingActivity.class.getName(), loading.getComponent().getClassName());
        SectionData chosen = loading.getParcelableExtra("section_data");
        assertEquals("361", chosen.id);
        // The whole SectionData, including the nested draw model, travels as the section_data
        // extra.
        assertEquals(BASE + "/files/osmo/draw-361.pag", chosen.draw.draw_list);

        // Before purchase, item 1 opens shop detail with goods_id "3", the curriculum_id the list
        // was started with.
        tapItem(list, 1);
        Intent goods = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.calnelor.education.shop.activity.ShopDetailActivity", goods.getComponent().getClassName());
        assertEquals("3", goods.getStringExtra("goods_id"));

        // Item 2 only toasts; the null check shows no intent was recorded after it.
        tapItem(list, 2);
        assertEquals(screen.getString(R.string.module_not_open), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // Once the server marks curriculum 3 paid for this phone, a freshly built list lets item 1
        // open the loading screen.
        TestSupport.server().markPaid(phone, "3");
        screen = Robolectric.buildActivity(OsmoListActivity.class, start).setup().get();
        RecyclerView bought = screen.findViewById(R.id.osmo_list_view);
        waitFor("the sections", () -> bought.getAdapter() != null && bought.getAdapter().getItemCount() == 3);
        tapItem(bought, 1);
        assertEquals(OsmoLoadingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingDownloadsBothFilesWithAPercentageAndAfterAFailedDownloadTheRetryStillReachesTheLesson() {
        // The first request for the product file fails, so the loading screen must show its retry
        // view before anything else.
        TestSupport.server().failOnce("/files/osmo/product-361.pag");
        Intent start = intent(OsmoLoadingActivity.class).putExtra("section_data", section361());
        OsmoLoadingActivity loading = Robolectric.buildActivity(OsmoLoadingActivity.class, start).setup().get();
        View retry = loading.findViewById(R.id.refresh_view);
        waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);

        // The click target is the refresh layout inside the retry view, not the retry container
        // itself.
        retry.findViewById(R.id.bj_layout_no_vertical_refresh).performClick();
        waitFor("the lesson", loading::isFinishing);
        Intent lesson = shadowOf(loading).getNextStartedActivity();
        assertEquals(OsmoMainActivity.class.getName(), lesson.getComponent().getClassName());
        // The final text shows 100%, and both files end up in the osmo cache directory.
        assertEquals("加载中 100%", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
        assertTrue(CacheFiles.exists("osmo", "draw-361.pag"));
        assertTrue(CacheFiles.exists("osmo", "product-361.pag"));
    }

    /**
     * Writes both files the lesson expects into the osmo cache before it starts, each holding the
     * same short text, with a duration_ms of 1000.
     */
    private static OsmoMainActivity lessonWithItsFilesLoaded() throws Exception {
        for (String name : new String[]{"draw-361.pag", "product-361.pag"}) {
            try (FileOutputStream out = new FileOutputStream(CacheFiles.getOrCreateFile("osmo", name))) {
                out.write("duration_ms=1000 images=1 texts=0".getBytes());
            }
        }
        Intent start = intent(OsmoMainActivity.class).putExtra("section_data", section361());
        return Robolectric.buildActivity(OsmoMainActivity.class, start).setup().get();
    }

    @Test
    public void theLessonPlaysItsVideosPutsThePhotoIntoTheDrawingThenRewardsAndShowsTheProduct() throws Exception {
        String phone = "13800000363";
        TestSupport.loggedIn(phone);
        // Both permissions are granted before the lesson is built, so any permission check on the
        // camera button passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OsmoMainActivity lesson = lessonWithItsFilesLoaded();
        // Four seconds of looper time let the opening video end; only then does the teaching
        // layout show.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("the cartoon is over: the teaching video", View.VISIBLE,
                lesson.findViewById(R.id.teaching_layout).getVisibility());

        lesson.findViewById(R.id.camera_btn).performClick();
        assertEquals(OsmoTakePhotoActivity.class.getName(), nextScreen(lesson));
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The test posts the photo itself instead of running the camera screen. The lesson, on the
        // same default EventBus, must put it into image slot 0 of the drawing composition.
        EventBus.getDefault().post(photo);
        shadowOf(getMainLooper()).idle();
        OsmoPagView drawing = lesson.findViewById(R.id.draw_pag);
        assertTrue(drawing.isPlaying());
        assertEquals(photo, ((PAGFile) drawing.getComposition()).getImage(0).bitmap);

        // 1100 ms is just past the duration_ms=1000 written into the cached files, so the drawing
        // animation has ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse("the draw video covers the drawing", drawing.getVisibility() == View.VISIBLE && drawing.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The reward goes through the server, so waitFor polls the local coin value; the server's
        // own record is checked next.
        waitFor("the reward", () -> UserPrefs.getCoin() == 10);
        assertEquals(10, ((Number) TestSupport.server().user(phone).get("coin")).intValue());
        OsmoPagView product = lesson.findViewById(R.id.product_pag);
        assertEquals(photo, ((PAGFile) product.getComposition()).getImage(0).bitmap);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The coin counter text shows 10 only after three more seconds of looper time.
        assertEquals("10", ((TextView) lesson.findViewById(R.id.coin_count_tv)).getText().toString());
    }

    @Test
    public void losingTheNetworkShowsTheErrorViewAndPausesUntilRetry() throws Exception {
        OsmoMainActivity lesson = lessonWithItsFilesLoaded();
        // One second in, the opening video is still playing when the network drops.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                lesson.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original NetworkInfo is kept for restoring later. Clearing it and then sending
        // CONNECTIVITY_ACTION is how the lesson learns the network is gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lesson.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        View error = lesson.findViewById(R.id.neterror_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Five seconds would have ended a running video, so a still-hidden teaching layout shows
        // playback is paused.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("paused: the cartoon has not ended", View.GONE, lesson.findViewById(R.id.teaching_layout).getVisibility());

        // The network is restored before the retry click, which hides the error view; playback
        // then resumes and the teaching layout appears.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.findViewById(R.id.osmo_retry_button).performClick();
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.teaching_layout).getVisibility());
    }
}
