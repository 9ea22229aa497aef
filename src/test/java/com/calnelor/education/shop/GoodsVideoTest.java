/*
 * Checks the goods page's head video under Robolectric, where playback is driven by advancing the
 * main looper's clock through play(). One test follows a single video through inline play, the
 * floating window shown while the inline player is out of view, full screen with the position
 * carried in the intent, and the return to inline play. The other starts full screen near the end
 * of a short video. Each video's length comes from the duration query parameter of the file URL
 * the test server serves.
 */
package com.calnelor.education.shop;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.shop.activity.ShopDetailActivity;
import com.calnelor.education.shop.activity.SingleFullPlayerActivity;
import com.calnelor.education.shop.view.ShopVodPlayerView;
import com.calnelor.education.video.model.VideoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The goods page's head video: inline play, the floating window when scrolled away, full screen and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GoodsVideoTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Moves only the looper clock, running the playback updates due within those seconds; no real
     * time passes.
     */
    private static void play(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void headVideoPlaysFloatsAndGoesFullScreenAndBack() {
        ShopDetailActivity activity = ShopDetailActivityTest.openGoods("1", "1");
        ShopVodPlayerView player = activity.findViewById(R.id.gd_video_play_view);
        SeekBar seek = player.findViewById(R.id.seek_progress);

        player.findViewById(R.id.iv_start).performClick();
        play(3);
        assertEquals(2, player.getPlayStatus());
        // The seek bar's maximum is the 60 seconds from the URL, one step per second.
        assertEquals(60, seek.getMax());
        int played = seek.getProgress();
        // At least 2 of the 3 seconds must have played. The time label shows the same value as
        // minutes and two-digit seconds, so 2 gives 00:02.
        assertTrue("played " + played, played >= 2);
        assertEquals(String.format("00:%02d", played), ((TextView) player.findViewById(R.id.tv_current)).getText().toString());

        // Scrolled to the description (auto-play starts the video over), then back to the top, where
        // the inline player is out of sight: the video goes on in the small window.
        NestedScrollView scroll = activity.findViewById(R.id.gd_nest_scroll_view);
        // The activity's scroll listener is called by hand with a large y, so the page reacts to
        // the scroll inside this test.
        activity.onScrollChange(scroll, 0, 100000, 0, 0);
        shadowOf(getMainLooper()).idle();
        play(2);
        View floating = activity.findViewById(R.id.video_container);
        // The view is also moved back to 0, so the position the activity reads matches the one
        // reported.
        scroll.scrollTo(0, 0);
        activity.onScrollChange(scroll, 0, 0, 0, 0);
        assertEquals(View.VISIBLE, floating.getVisibility());
        // its close button pauses the video and hides the window
        activity.findViewById(R.id.cv_close_button).performClick();
        assertEquals(View.GONE, floating.getVisibility());
        assertEquals(3, player.getPlayStatus());

        // full screen goes on from the inline position
        player.findViewById(R.id.image_full_screen).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleFullPlayerActivity.class.getName(), full.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison with the progress.
        int from = full.getIntExtra("play_time", -1);
        assertEquals(seek.getProgress(), from);
        assertTrue(from > 0);
        VideoBean bean = full.getParcelableExtra("video_bean");
        // The bean carries the same file URL, duration included.
        assertTrue(bean.videoUrl.contains("/files/goods-1.mp4?duration=60"));

        ActivityController<SingleFullPlayerActivity> controller = Robolectric.buildActivity(SingleFullPlayerActivity.class, full).setup();
        SingleFullPlayerActivity fullScreen = controller.get();
        play(4);
        SeekBar fullSeek = fullScreen.findViewById(R.id.skb_progress);
        int reached = fullSeek.getProgress();
        // Four seconds after the handed-over position must reach at least 3 more; from 5, for
        // example, it must reach at least 8.
        assertTrue("full screen at " + reached, reached >= from + 3);
        assertEquals(String.format("00:%02d", reached), ((TextView) fullScreen.findViewById(R.id.tv_current_time)).getText().toString());
        fullScreen.onBackPressed();
        assertTrue(fullScreen.isFinishing());

        // back on the goods page the inline player plays on from the full-screen position
        assertEquals(reached, seek.getProgress());
        assertEquals(4, player.getPlayStatus());
        play(2);
        assertTrue(seek.getProgress() > reached);
    }

    @Test
    public void fullScreenEndOfVideoReturnsStopped() {
        // A five-second video is started at second 3.
        VideoBean bean = new VideoBean();
        bean.videoUrl = TestSupport.server().baseUrl() + "/files/goods-1.mp4?duration=5";
        bean.cover = TestSupport.server().baseUrl() + "/files/goods-1-video.png";
        Intent intent = new Intent().putExtra("video_bean", bean).putExtra("play_time", 3);
        intent.setClassName("com.calnelor.education", SingleFullPlayerActivity.class.getName());
        SingleFullPlayerActivity fullScreen = Robolectric.buildActivity(SingleFullPlayerActivity.class, intent).setup().get();
        // The three seconds reach the end, which finishes the activity by itself.
        play(3);
        assertTrue(fullScreen.isFinishing());
        // a second leave (back after the end) posts nothing and does not fail
        fullScreen.onBackPressed();
    }
}
