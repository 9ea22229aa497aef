/*
 * Robolectric tests that drive the boss quiz from its loading screen to the end of a fight,
 * checking the question text, the voice toggle, the card flips, the boss's blood and the dialogs
 * that close the fight. Each test opens the quiz through fight(), which waits for
 * BossLoadingActivity to start AnswerActivity and then builds that activity from the started
 * intent, so the quiz gets exactly the extras the loading screen puts together. State lives in the
 * shared StubServer and in UserPrefs, and each test logs in with its own phone number so coins,
 * wins and challenge counts from one test do not reach another. The helpers advance the main
 * looper's clock through Quiz, because the screens move on only as animations and network replies
 * complete.
 */
package com.calnelor.education.answer;

import static com.calnelor.education.answer.Quiz.runFor;
import static com.calnelor.education.answer.Quiz.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.answer.activity.AnswerActivity;
import com.calnelor.education.answer.activity.BossLoadingActivity;
import com.calnelor.education.answer.view.AnswerResultDialog;
import com.calnelor.education.answer.view.BossLoseDialog;
import com.calnelor.education.answer.view.NetworkErrorDialog;
import com.calnelor.education.study.activity.StudyActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Every test runs in a 640dp by 360dp landscape configuration, so layouts and animations measure
 * the same way from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AnswerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started once for the class and shared by all tests; per-user state stays apart because every
     * test logs in with a different phone number.
     */
    private static StubServer server;
    /**
     * Set by fight() and kept so a test can drive the quiz's lifecycle itself, as the leaving test
     * does with pause, stop and destroy.
     */
    private ActivityController<AnswerActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    @Before
    public void soundsPlay() {
        // the first question's voice comes over the network and takes a second to prepare
        DataSource voice = DataSource.toDataSource(server.baseUrl() + "/files/voice-1011.mp3");
        // Every clip reports a 400 ms duration; only the first question's voice URL gets a 1000 ms
        // preparation delay, and all other sources prepare at once, so the sound test can time the
        // tap against the preparation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, source.equals(voice) ? 1000 : 0));
    }

    /** The quiz as the boss's loading screen opens it. */
    private AnswerActivity fight(String bossId) {
        // Going through the loading screen, and not building AnswerActivity directly, means the
        // quiz receives the boss and question extras as the real flow builds them.
        Intent intent = new Intent(app, BossLoadingActivity.class).putExtra("boss_id", bossId).putExtra("curriculum_id", "1");
        BossLoadingActivity loading = Robolectric.buildActivity(BossLoadingActivity.class, intent).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the wait does not use it up;
        // getNextStartedActivity on the next line takes it.
        runUntil("the quiz", () -> shadowOf(loading).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(AnswerActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
        // Without shown() the window counts as not visible and visibility-started animations never
        // run, so the flips and the beam would never finish.
        return Quiz.shown(controller.get());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * option is a zero-based index into the four answer items; pass nextQuestion as null when the
     * caller will wait for the outcome itself, for example a dialog.
     */
    private static void answer(AnswerActivity quiz, int option, String nextQuestion) {
        int[] items = {R.id.item_answer_1, R.id.item_answer_2, R.id.item_answer_3, R.id.item_answer_4};
        quiz.findViewById(items[option]).performClick();
        if (nextQuestion != null) {
            runUntil(nextQuestion, () -> nextQuestion.equals(text(quiz.getWindow().getDecorView(), R.id.tv_question)));
        }
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Only the latest dialog is checked, so a dialog shown earlier in the test cannot satisfy
        // the wait; it must also still be showing.
        runUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rightAnswersFlipAndHitWrongOnesShowTheRightOneAndTheWonFightAddsCoins() {
        String phone = "13900001221";
        TestSupport.loggedIn(phone);
        // The test starts with the stored voice state at 2, which the screen shows as off
        // (iv_sound_off visible); the tap below changes it to 1.
        UserPrefs.setVoiceState(2);
        AnswerActivity quiz = fight("101");
        View boss = quiz.findViewById(R.id.ll_my_boss_layout);
        assertEquals("哪个是红色的水果？", text(quiz.getWindow().getDecorView(), R.id.tv_question));
        assertEquals("A 苹果", text(quiz.findViewById(R.id.item_answer_1), R.id.text));
        assertEquals("小火龙", text(boss, R.id.title));
        // A blood of 2 means two right answers beat this boss, which is why the third question,
        // answered right, ends the fight.
        assertEquals("2", text(boss, R.id.blood));

        // the voice was off; switched on it plays once prepared, without holding up the screen, and the choice is kept
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.iv_sound_off).getVisibility());
        // uptimeMillis follows Robolectric's simulated clock, so the difference after the click
        // shows whether the click idled through the 1000 ms preparation.
        long tapped = SystemClock.uptimeMillis();
        quiz.findViewById(R.id.voice_button_layout).performClick();
        assertTrue("the tap does not wait for the clip", SystemClock.uptimeMillis() - tapped < 1000);
        assertEquals(1, UserPrefs.getVoiceState());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.lv_sounds).getVisibility());
        // 1000 ms of preparation plus the 400 ms clip comes to 1400 ms, which is under 1500, so by
        // now the clip has finished and the off icon is back.
        runFor(1500);
        assertEquals("the clip played to its end", View.VISIBLE, quiz.findViewById(R.id.iv_sound_off).getVisibility());

        // right: the card flips, the beam hits and the boss loses one blood
        answer(quiz, 0, null);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.item_answer_1).findViewById(R.id.icon).getVisibility());
        // The blood goes from 2 to 1 only when the beam arrives, so the test waits for it instead
        // of asserting straight away.
        runUntil("the hit", () -> "1".equals(text(boss, R.id.blood)));
        runUntil("the next question", () -> "哪个动物会飞？".equals(text(quiz.getWindow().getDecorView(), R.id.tv_question)));
        assertEquals(View.GONE, quiz.findViewById(R.id.card_answer_1).findViewById(R.id.back_image).getVisibility());

        // wrong: the card stays, the right option is shown beside the wrong one
        answer(quiz, 0, null);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.item_answer_1).findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.item_answer_2).findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.card_answer_1).findViewById(R.id.back_image).getVisibility());
        runUntil("the last question", () -> "冰是什么做的？".equals(text(quiz.getWindow().getDecorView(), R.id.tv_question)));
        assertEquals("1", text(boss, R.id.blood));

        // right again: the blood is gone, the answers go as one batch and the boss is beaten
        answer(quiz, 2, null);
        AnswerResultDialog result = dialog(AnswerResultDialog.class);
        assertEquals("+10 金币", text(result.getWindow().getDecorView(), R.id.tv_result_coin));
        assertEquals("打败了小火龙！", text(result.getWindow().getDecorView(), R.id.tv_result_msg));
        assertEquals("答题数：3", text(result.getWindow().getDecorView(), R.id.tv_result_count));
        assertEquals("通关进度：1/3", text(result.getWindow().getDecorView(), R.id.tv_result_rate));
        assertEquals(10, ((Number) server.user(phone).get("coin")).intValue());
        assertEquals(10, UserPrefs.getCoin());
        assertEquals("10", text(quiz.getWindow().getDecorView(), R.id.tv_score));
        assertEquals(1, server.bossWins(phone, "101"));

        // next boss: 102 is open now
        result.findViewById(R.id.btn_result_next).performClick();
        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals(BossLoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("boss_id"));
        assertTrue(quiz.isFinishing());
        assertEquals(1, UserPrefs.getVoiceState());
    }

    @Test
    public void leavingWhileTheRightCardFlipsSendsNoBeam() {
        TestSupport.loggedIn("13900001223");
        AnswerActivity quiz = fight("101");
        answer(quiz, 0, null);
        controller.pause().stop().destroy();
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.ib_light_move).getVisibility());
    }

    @Test
    public void tooManyWrongAnswersLoseANetworkErrorOffersRetryAndStudyOpensTheCurriculum() {
        String phone = "13900001222";
        TestSupport.loggedIn(phone);
        AnswerActivity quiz = fight("101");

        // Option 1 is wrong on the first question, and the fight goes on to the second question
        // because one wrong answer is allowed.
        answer(quiz, 1, "哪个动物会飞？");
        // the second wrong answer passes the allowed one and ends the fight; the server refuses it first
        server.setBossChallengesLeft(phone, 0);
        answer(quiz, 0, null);
        NetworkErrorDialog error = dialog(NetworkErrorDialog.class);
        // The count is restored before Retry is tapped, so the retried request succeeds and the
        // lose dialog appears.
        server.setBossChallengesLeft(phone, 3);
        error.findViewById(R.id.btn_net_retry).performClick();

        BossLoseDialog lose = dialog(BossLoseDialog.class);
        // A lost fight records no win and adds no coins on the server.
        assertEquals(0, server.bossWins(phone, "101"));
        assertEquals(0, ((Number) server.user(phone).get("coin")).intValue());
        // The study button opens StudyActivity for the same curriculum and finishes the quiz.
        lose.findViewById(R.id.btn_lose_study).performClick();
        Intent study = shadowOf(quiz).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("1", study.getStringExtra("curriculum_id"));
        assertTrue(quiz.isFinishing());
    }
}
