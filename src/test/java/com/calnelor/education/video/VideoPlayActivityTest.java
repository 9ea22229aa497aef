/*
 * Robolectric tests drive VideoPlayActivity against the shared test server, using simulated time
 * on the main looper. user records purchases and logs a fresh phone in. open builds the player and
 * keeps its controller so that closePlayers can destroy it after the test. play advances the
 * paused looper clock, which makes the playback position advance. The other helpers read the
 * title, position and visibility, drag the seek bar, switch the network, count receivers and
 * swipe. The tests cover resuming, the course and purchase dialogs, rewards, end tips, network
 * loss, gestures, and cleanup of receivers and listeners.
 */
package com.calnelor.education.video;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.SpUtils;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.dialog.ContactTeacherDialog;
import com.calnelor.education.dialog.InfoDialog;
import com.calnelor.education.mine.model.CardsData;
import com.calnelor.education.video.adapter.VideoRewardAdapter;
import com.calnelor.education.video.activity.VideoBroadcastReceiver;
import com.calnelor.education.video.activity.VideoPlayActivity;
import com.calnelor.education.video.view.VodPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VideoPlayActivityTest {

    /**
     * Robolectric's application, used for intents, system services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Touches the shared server before any test, so the players' requests reach it.
        TestSupport.server();
    }

    /** A user of its own (the server's state is shared by the tests), who bought the curricula given. */
    private static String user(String phone, String... paid) {
        for (String curriculum : paid) {
            TestSupport.server().markPaid(phone, curriculum);
        }
        // Purchases are recorded before the login, and the phone is returned so the test can query
        // the server's records for that user.
        TestSupport.loggedIn(phone);
        return phone;
    }

    private ActivityController<VideoPlayActivity> open(String curriculumId, String moduleId, int index) {
        Intent intent = new Intent(app, VideoPlayActivity.class)
                .putExtra("curriculum_id", curriculumId).putExtra("module_id", moduleId);
        // With no index extra the activity chooses the section itself; with -1 the tests expect
        // the module's current section.
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // Recorded so that closePlayers can destroy this player after the test.
        opened.add(controller);
        return controller;
    }

    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * players.
     */
    private final java.util.List<ActivityController<VideoPlayActivity>> opened = new java.util.ArrayList<>();

    /** Closes the players this test opened, so no message of theirs runs in a later test. */
    @org.junit.After
    public void closePlayers() {
        for (ActivityController<VideoPlayActivity> controller : opened) {
            // Skips players that a test already destroyed itself, as
            // closingThePlayerStopsListeningToCallsAndToTheSeekJustMade does.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private static void play(int seconds) {
        // Moves the main looper's clock forward and runs every message due in that span. Playback
        // advances with it: after play(4), the first test expects a position of at least 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String title(VideoPlayActivity activity) {
        // The id is used as spelled in the layout.
        return ((TextView) activity.findViewById(R.id.video_play_titile)).getText().toString();
    }

    private static int position(VideoPlayActivity activity) {
        // Read in seconds, the same unit as the seek bar progress passed to seek.
        return ((VodPlayerView) activity.findViewById(R.id.video_view)).getCurProcess();
    }

    private static boolean shown(VideoPlayActivity activity, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Drags the seek bar to the second, as a finger does. */
    private static void seek(VideoPlayActivity activity, int second) {
        SeekBar bar = activity.findViewById(R.id.seekBar);
        // The listener is read through the shadow, because SeekBar exposes no getter for it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The start and stop tracking calls bracket setProgress, so the drag reaches the activity
        // as it would from a finger. A programmatic setProgress reports fromUser as false.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(second);
        listener.onStopTrackingTouch(bar);
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a Wi-Fi network as active; the last two arguments are isAvailable (true) and
        // isConnected, which follows the flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // The broadcast lets the activity's registered receiver react, and idle() runs that
        // delivery before the caller asserts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    /** The receivers registered in code (the manifest's entry has no actions). */
    private long receivers() {
        // Counts only VideoBroadcastReceiver registrations that have at least one action, so the
        // count stays at 1 unless the activity has registered a second one.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof VideoBroadcastReceiver && w.intentFilter.countActions() > 0).count();
    }

    @Test
    public void playsTheCurrentSectionAtOnceAndResumesWhereItStopped() {
        String phone = user("13900001101", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the current section", () -> "第1课 认识水（动画）".equals(title(activity)));
        // Four seconds of clock give a position of at least 3, which leaves room for the start-up
        // delay.
        play(4);
        assertTrue(position(activity) >= 3);

        activity.findViewById(R.id.ivPlay).performClick();   // pause
        int paused = position(activity);
        play(2);
        // While paused, the position stays the same even though the clock advances.
        assertEquals(paused, position(activity));
        activity.findViewById(R.id.ivPlay).performClick();   // play on
        play(2);
        assertTrue(position(activity) > paused);
        activity.findViewById(R.id.ivPlay).performClick();   // pause again
        paused = position(activity);
        play(2);
        assertEquals(paused, position(activity));

        activity.findViewById(R.id.back_btn).performClick();
        // Pressing back reports the watched seconds to the server, and the wait stops at the first
        // report.
        waitFor("the watched seconds on the server", () -> !TestSupport.server().plays(phone, "121").isEmpty());
        waitFor("the page to close", activity::isFinishing);
        // The position is saved in SpUtils under the key the activity uses for this section. About
        // 4 s plus 2 s were played, so at least 5 is expected.
        int saved = SpUtils.getInt(AppGlobals.appContext, "1121current_time", 0);
        assertTrue(saved >= 5);

        VideoPlayActivity again = open("1", "12", -1).get();
        waitFor("the section again", () -> "第1课 认识水（动画）".equals(title(again)));
        play(1);
        // The reopened player starts from the saved position rather than from 0.
        assertTrue("resumed at " + position(again), position(again) >= saved);
    }

    @Test
    public void courseModuleShowsTheCourseDialogFirstThenPlaysTheChosenSection() {
        user("13900001102", "1");
        // Module 11 opens with the course dialog. Index 2 selects the third lesson, whose title is
        // already shown while the dialog is up.
        VideoPlayActivity activity = open("1", "11", 2).get();
        waitFor("the course dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("第3课 彩虹从哪里来", title(activity));
        play(2);
        // Two seconds pass before the confirm and the position is still 0, so the dialog holds
        // back playback.
        assertEquals("nothing plays before confirm", 0, position(activity));

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        play(3);
        assertEquals("第3课 彩虹从哪里来", title(activity));
        assertTrue(position(activity) >= 2);
    }

    @Test
    public void chargedSectionOfACourseNotBoughtNeverPlaysUntilTheServerMarksItBought() {
        // No curricula are bought, so curriculum 2's section at index 1 is charged and not owned.
        String phone = user("13900001103");
        ActivityController<VideoPlayActivity> controller = open("2", "22", 1);
        VideoPlayActivity activity = controller.get();
        waitFor("the buy dialog", () -> ShadowDialog.getLatestDialog() instanceof ContactTeacherDialog);
        Dialog buy = ShadowDialog.getLatestDialog();
        play(5);
        assertTrue(buy.isShowing());
        assertEquals(0, position(activity));

        // A pause and resume makes the activity check again; still unpaid, so the dialog stays and
        // nothing plays.
        controller.pause().resume();   // back from elsewhere, still not bought
        play(3);
        assertTrue(buy.isShowing());
        assertEquals(0, position(activity));

        TestSupport.server().markPaid(phone, "2");
        // After the server marks the purchase, the next resume closes the dialog and starts the
        // section.
        controller.pause().resume();
        waitFor("the buy dialog to close", () -> !buy.isShowing());
        play(3);
        assertEquals("第2课 认识图形（动画）", title(activity));
        assertTrue(position(activity) >= 2);
        // The latest dialog is still the buy dialog, so no further dialog was opened.
        assertSame("no section dialog over it", buy, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sectionWatchedToTheEndGivesTheRewardThenPlaysTheNext() {
        String phone = user("13900001104", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(activity)));
        // Eleven seconds play the section through to its end, which brings up the reward view.
        play(11);
        waitFor("the reward", () -> shown(activity, R.id.video_reward_view));
        assertEquals("+10 金币", ((TextView) activity.findViewById(R.id.text_coin)).getText().toString());
        VideoRewardAdapter cards = (VideoRewardAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_card)).getAdapter();
        assertEquals(1, cards.getItemCount());
        CardsData card = cards.getItem(0);
        // The card shown is the only card the server now lists for this user.
        assertEquals("a card of the curriculum's pool, now the user's", List.of(Integer.valueOf(card.id)), TestSupport.server().ownedCards(phone));
        assertTrue("curriculum 1's cards are 1..15", Integer.parseInt(card.id) <= 15);
        assertEquals(TestSupport.server().cardName(Integer.parseInt(card.id)), card.name);
        assertEquals(10, ((Number) TestSupport.server().user(phone).get("coin")).intValue());
        // The coin count matches on the server and in the local UserPrefs.
        assertEquals(10, UserPrefs.getCoin());
        waitFor("the watched seconds", () -> !TestSupport.server().plays(phone, "121").isEmpty());
        // The server recorded one report of 8 watched seconds for this section.
        assertEquals(List.of(8), TestSupport.server().plays(phone, "121"));

        // The 6 s countdown runs out, and the next section plays with the reward view hidden.
        play(6);   // the countdown
        assertEquals("第2课 会飞的种子（动画）", title(activity));
        assertFalse(shown(activity, R.id.video_reward_view));
    }

    @Test
    public void lastSectionSkippedThroughShowsTheEndTipAndSaysItIsTheLast() {
        String phone = user("13900001105", "1");
        // Index 2 is the module's last section.
        VideoPlayActivity activity = open("1", "12", 2).get();
        waitFor("the last section", () -> "第3课 彩虹从哪里来（动画）".equals(title(activity)));
        play(2);
        // The drag to second 8 skips most of the section.
        seek(activity, 8);
        assertTrue("the drag shows the spinner", shown(activity, R.id.loadingLayout));
        play(3);
        // The spinner appears at the drag and hides when the seek completes, after which the
        // section ends.
        assertFalse("the seek's end hides it", shown(activity, R.id.loadingLayout));
        assertTrue(shown(activity, R.id.video_end_view));
        assertEquals(activity.getString(R.string.play_finished), ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        waitFor("the watched seconds", () -> !TestSupport.server().plays(phone, "123").isEmpty());
        // Only the seconds actually played count, at most 3 here, not the seconds skipped.
        assertTrue(TestSupport.server().plays(phone, "123").get(0) <= 3);
        // A skipped-through section earns no coins.
        assertEquals("no reward", 0, ((Number) TestSupport.server().user(phone).get("coin")).intValue());

        play(6);
        // With no next section, the countdown's end shows a toast instead of playing on.
        assertEquals(activity.getString(R.string.reach_last_section), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostConnectionShowsTheErrorAndSavesThePositionRetryResumesWifiOffAsksOnce() {
        user("13900001106", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(activity)));
        play(5);

        // When the connection drops, the error view appears and the current position is written to
        // SpUtils.
        network(false);
        assertTrue(shown(activity, R.id.video_error_view));
        int stopped = position(activity);
        assertEquals(stopped, SpUtils.getInt(AppGlobals.appContext, "1121current_time", -1));
        play(2);
        // Playback stays stopped while the error view is up.
        assertEquals(stopped, position(activity));

        network(true);
        // Retry after reconnecting hides the error, and playback moves on past the stopped
        // position.
        activity.findViewById(R.id.text_retry).performClick();
        assertFalse(shown(activity, R.id.video_error_view));
        play(2);
        assertTrue(position(activity) > stopped);

        Intent wifiOff = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        // A Wi-Fi disabled broadcast brings up the InfoDialog.
        app.sendBroadcast(wifiOff);
        shadowOf(getMainLooper()).idle();
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertTrue(wifi instanceof InfoDialog && wifi.isShowing());
        wifi.dismiss();
        activity.findViewById(R.id.ivPlay).performClick();   // play on
        play(1);
        app.sendBroadcast(wifiOff);
        shadowOf(getMainLooper()).idle();
        // The second Wi-Fi off in the same section leaves the same dialog as the latest, so no new
        // one was shown.
        assertSame("asked once for this section", wifi, ShadowDialog.getLatestDialog());
    }

    /** A finger from (x0, y0) to (x1, y1) on the video, in a few moves. */
    private static void swipe(View view, float x0, float y0, float x1, float y1) {
        // All events share the down time t; the four moves come 20 ms apart, each a quarter of the
        // way, and the up comes at 100 ms.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void tapTogglesTheControlsSwipesSeekAndSetBrightnessAndVolume() {
        user("13900001110", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(activity)));
        play(6);   // the controls hide 5 s after the start
        View controls = activity.findViewById(R.id.controlsLayout);
        View video = activity.findViewById(R.id.vV_videoView);
        assertFalse(controls.getVisibility() == View.VISIBLE);
        long t = android.os.SystemClock.uptimeMillis();
        // A tap at (300, 150): down and up 50 ms apart.
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 150, 0));
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 300, 150, 0));
        // The 400 ms idle lets any delayed tap handling run before the visibility check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(controls.getVisibility() == View.VISIBLE);

        int before = position(activity);
        swipe(video, 100, 150, 100 + video.getWidth() / 5f, 150);   // a fifth of the width: a fifth of 10 s
        // The swipe does not idle the looper, so playback adds nothing and the change of exactly 2
        // comes from the seek alone.
        assertEquals(before + 2, position(activity));

        float brightness = activity.getWindow().getAttributes().screenBrightness;
        swipe(video, 50, 300, 50, 20);   // up on the left half
        // An upward swipe on the left half raises the window brightness.
        assertTrue(activity.getWindow().getAttributes().screenBrightness > brightness);

        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 2 so that a rise can be measured.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 2, 0);
        swipe(video, video.getWidth() - 50, 300, video.getWidth() - 50, 20);   // up on the right half
        // The same upward swipe on the right half raises the music stream volume instead.
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 2);
    }

    // ---- rules the jobs rest on ----

    @Test
    public void anotherSectionCountsOnlyItsOwnWatchedSeconds() {
        String phone = user("13900001107", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(activity)));
        // Six seconds of the first section are played, so that they could be wrongly counted for
        // the next one.
        play(6);

        activity.findViewById(R.id.fullscreenButton).performClick();
        // The fullscreen button opens a dialog whose content holds the section list as its first
        // child.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed layout then binds the rows so a
        // view holder exists at position 1.
        list.measure(0, 0);
        list.layout(0, 0, 480, 720);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        play(2);
        assertEquals("第2课 会飞的种子（动画）", title(activity));
        seek(activity, 9);
        play(2);
        waitFor("the watched seconds", () -> !TestSupport.server().plays(phone, "122").isEmpty());
        // The second section's report holds only its own seconds, at most 2, and none of the first
        // section's 6.
        assertTrue("seconds " + TestSupport.server().plays(phone, "122"), TestSupport.server().plays(phone, "122").get(0) <= 2);
        // The end tip shows instead of the reward, since under 80 % was watched.
        assertTrue("below 80 %: no reward", shown(activity, R.id.video_end_view));
    }

    @Test
    public void anEndBeforeAnyProgressShowsTheEndTip() {
        user("13900001108", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(activity)));
        ((VodPlayerView) activity.findViewById(R.id.video_view)).onPlayEnd();
        assertTrue(shown(activity, R.id.video_end_view));

        activity.findViewById(R.id.video_end_view).findViewById(R.id.image_close).performClick();
        play(6);   // past the countdown
        assertFalse(shown(activity, R.id.video_end_view));
        // Closing the tip cancels the countdown, so no next section starts.
        assertEquals("closed: no next section", "第1课 认识水（动画）", title(activity));
    }

    @Test
    public void reloadingKeepsOneNetworkReceiver() {
        user("13900001109", "1");
        VideoPlayActivity activity = open("1", "12", -1).get();
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(activity)));
        play(4);
        // One receiver is registered while playing.
        assertEquals(1, receivers());

        activity.findViewById(R.id.text_retry).performClick();   // playing, so the list reloads
        play(5);
        // Retry while playing reloads the list, and still only one receiver is registered.
        assertEquals(1, receivers());
    }

    @Test
    public void closingThePlayerStopsListeningToCallsAndToTheSeekJustMade() {
        user("13900001111", "1");
        ActivityController<VideoPlayActivity> controller = open("1", "12", -1);
        waitFor("the section", () -> "第1课 认识水（动画）".equals(title(controller.get())));
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // While the player is open, it listens for call state changes.
        assertEquals(android.telephony.PhoneStateListener.LISTEN_CALL_STATE, shadowOf(phone).getEventFlags());

        play(2);
        // The seek is made just before the close, so its loading events are still pending when the
        // activity is destroyed.
        seek(controller.get(), 5);   // its loading events come after the close
        controller.pause().stop().destroy();
        // Destroying the player unregisters the call listener.
        assertEquals(android.telephony.PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
        // Running the pending seek events after the close must not fail the test.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aVideoSurfaceOutsideAnActivityWithoutAListenerYetTakesASwipe() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The view is built from a ContextThemeWrapper around the activity, so its context is not
        // an Activity, and no listener is set on it.
        View video = new com.calnelor.education.video.view.TouchTxCloudVideoView(
                new android.view.ContextThemeWrapper(activity, activity.getTheme()), null);   // as in a dialog
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 2, 0);
        swipe(video, 50, 300, 50, 20);   // up: the volume
        // Even without a listener, an upward swipe still raises the music volume.
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 2);
    }
}
