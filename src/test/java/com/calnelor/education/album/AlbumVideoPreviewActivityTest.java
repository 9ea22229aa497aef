/*
 * Drives the video preview screen through a Robolectric activity opened with one video path, and
 * checks the screen's three exits. The screen hands results back through static callbacks and an
 * EventBus post. Choosing the video fills chosen and bumps the notice count. Cancelling fills
 * cancelled instead. Each test registers a fresh listener before it runs and removes it after, so
 * counts start at zero.
 */
package com.calnelor.education.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.calnelor.album.AlbumFile;
import com.calnelor.album.R;
import com.calnelor.album.activity.AlbumVideoPreviewActivity;
import com.calnelor.album.model.ChooseVideoNotify;
import com.calnelor.education.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AlbumVideoPreviewActivityTest {

    /**
     * The path is only put in the intent and compared later; the shadow VideoView records it
     * without opening any file.
     */
    private static final String VIDEO = "/sdcard/DCIM/Camera/clip.mp4";

    /**
     * Both stay null until the matching static callback set in open() fires, so null means "never
     * called".
     */
    private ArrayList<AlbumFile> chosen;
    private String cancelled;
    private final Notices notices = new Notices();

    /**
     * Counts every ChooseVideoNotify posted on the default bus while it is registered.
     */
    public static class Notices {
        int count;

        @Subscribe
        public void onChosen(ChooseVideoNotify notify) {
            count++;
        }
    }

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(notices);
    }

    /**
     * Unregistering keeps a listener from one test from also counting posts in the next.
     */
    @After
    public void stopListening() {
        EventBus.getDefault().unregister(notices);
    }

    /**
     * The callbacks are static fields, so they are set again before each build; back is shown to
     * null albumResultCallback.
     */
    private AlbumVideoPreviewActivity open() {
        AlbumVideoPreviewActivity.albumResultCallback = files -> chosen = files;
        AlbumVideoPreviewActivity.pathResultCallback = text -> cancelled = text;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumVideoPreviewActivity.class)
                .putExtra("EXTRA_URL", VIDEO);
        return Robolectric.buildActivity(AlbumVideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void loopsTheVideoAndUseHandsItBack() {
        AlbumVideoPreviewActivity preview = open();
        VideoView video = preview.findViewById(R.id.video_play_activity_video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(VIDEO, shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Stopping and then firing the completion listener by hand shows that completion starts
        // playback again, which is the looping.
        video.stopPlayback();
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Use delivers a one-item list with the same path, posts exactly one notice, leaves the
        // cancel callback untouched and finishes.
        preview.findViewById(R.id.iv_video_use).performClick();
        assertEquals(1, chosen.size());
        assertEquals(VIDEO, chosen.get(0).getPath());
        assertEquals(1, notices.count);
        assertNull(cancelled);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void backCancelsWithoutAVideo() {
        AlbumVideoPreviewActivity preview = open();
        preview.onBackPressed();
        assertEquals("User canceled.", cancelled);
        assertNull(chosen);
        assertEquals(0, notices.count);
        // Cancelling clears the static album callback as well as reporting the cancel text.
        assertNull(AlbumVideoPreviewActivity.albumResultCallback);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theCancelButtonCancelsToo() {
        AlbumVideoPreviewActivity preview = open();
        preview.findViewById(R.id.iv_video_cancel).performClick();
        assertEquals("User canceled.", cancelled);
        assertNull(chosen);
        // The activity is only marked finishing; Robolectric does not run onDestroy for that.
        assertFalse(preview.isDestroyed());
        assertTrue(preview.isFinishing());
    }
}
