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
import com.calnelor.education.osmo.activity.OsmoGuideActivity;
import com.calnelor.education.osmo.activity.OsmoListActivity;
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
        final List<Bitmap> received = new ArrayList<>();

        @Subscribe
        public void on(Bitmap photo) {
            received.add(photo);
        }
    }

    private final Photos photos = new Photos();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(photos);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(photos);
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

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
        assertTrue(SpUtils.getBoolean(AppGlobals.appContext, "show_osmo_guide", true));

        guide = Robolectric.buildActivity(OsmoGuideActivity.class, start).setup().get();
        guide.findViewById(R.id.guide_skip).performClick();
        assertEquals(OsmoListActivity.class.getName(), nextScreen(guide));
        assertFalse(SpUtils.getBoolean(AppGlobals.appContext, "show_osmo_guide", true));
    }

    /** A grey NV21 frame of the preview's size. */
    private static byte[] frame(int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 0x90);
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        return nv21;
    }

    @Test
    public void theShutterTakesTheNextFrameCroppedToTheFrameAndHandsOnTheServersPicture() throws Exception {
        OsmoTakePhotoActivity camera = Robolectric.buildActivity(OsmoTakePhotoActivity.class).setup().get();
        JavaCamera2View preview = camera.findViewById(R.id.camera);
        assertTrue("the scan animation runs", ((OsmoPagView) camera.findViewById(R.id.pag_scan)).isPlaying());
        View frameView = camera.findViewById(R.id.iv_frame);

        camera.findViewById(R.id.iv_retake).performClick();
        preview.onPreviewFrame(frame(640, 480), null);
        waitFor("the picture", () -> !photos.received.isEmpty());
        assertTrue(camera.isFinishing());
        Bitmap photo = photos.received.get(0);
        int border = Math.max(2, Math.min(frameView.getWidth(), frameView.getHeight()) / 20);
        assertEquals("the frame's crop, framed by the server", frameView.getWidth() + 2 * border, photo.getWidth());
        assertEquals(frameView.getHeight() + 2 * border, photo.getHeight());
    }
}
