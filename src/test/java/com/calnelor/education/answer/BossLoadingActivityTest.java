/*
 * Robolectric tests for the boss loading screen, which asks the server for a fight, caches the
 * boss and option images while showing a percentage, and then starts AnswerActivity with the boss
 * and its questions as extras. open() records every progress text set after setup, so a test can
 * check that the percentage moved in steps before reaching 100%. A server refusal, for no
 * challenges left or for a boss that is not yet open, shows the server's message as a toast and
 * the retry view, and starts nothing.
 */
package com.calnelor.education.answer;

import static com.calnelor.education.answer.Quiz.runFor;
import static com.calnelor.education.answer.Quiz.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.answer.activity.AnswerActivity;
import com.calnelor.education.answer.activity.BossLoadingActivity;
import com.calnelor.education.answer.model.BossData;
import com.calnelor.education.answer.model.QuestionData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BossLoadingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    /**
     * The watcher is attached only after setup(), so progress texts set during setup itself are
     * not recorded; afterTextChanged adds one entry for each change.
     */
    private BossLoadingActivity open(String bossId, List<String> progress) {
        Intent intent = new Intent(app, BossLoadingActivity.class).putExtra("boss_id", bossId).putExtra("curriculum_id", "1");
        BossLoadingActivity loading = Robolectric.buildActivity(BossLoadingActivity.class, intent).setup().get();
        ((TextView) loading.findViewById(R.id.tv_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        return loading;
    }

    @Test
    public void anErrorOffersRetryThenTheImagesAreCachedWithAPercentageAndTheQuizOpensOnce() {
        String phone = "13900001211";
        TestSupport.loggedIn(phone);
        // With no challenges left the first request is refused, which shows the retry view, the
        // toast and a hidden loading animation.
        server.setBossChallengesLeft(phone, 0);
        List<String> progress = new ArrayList<>();
        BossLoadingActivity loading = open("101", progress);
        View retry = loading.findViewById(R.id.empty_box);
        runUntil("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("今天的挑战次数用完了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.findViewById(R.id.animation_view).getVisibility());

        server.setBossChallengesLeft(phone, 3);
        retry.findViewById(R.id.btn_refresh).performClick();
        // After Retry, the test waits only until the quiz is started; the checks below then
        // confirm the retry view is hidden and the progress ended at 100%.
        runUntil("the quiz", () -> shadowOf(loading).peekNextStartedActivity() != null);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("正在召唤boss… 100%", progress.get(progress.size() - 1));
        // More than one entry, with the first not at 100%, shows the percentage was reported while
        // the images downloaded and not only once at the end.
        assertTrue(progress + " shows the way there", progress.size() > 1 && !progress.get(0).endsWith(" 100%"));

        Intent quiz = shadowOf(loading).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("1", quiz.getStringExtra("curriculum_id"));
        BossData boss = quiz.getParcelableExtra("boss_data");
        assertEquals("101", boss.id);
        // The boss parcel carries id 101 with a total blood of 2, matching the fight in
        // AnswerActivityTest.
        assertEquals(2, boss.total_blood);
        ArrayList<QuestionData> questions = quiz.getParcelableArrayListExtra("boss_question_data");
        assertEquals(3, questions.size());
        assertTrue(CacheFiles.isCached(boss.image));
        for (QuestionData q : questions) {
            // A user_answer of -1 marks each question as not yet answered when the quiz opens.
            assertEquals(-1, q.user_answer);
            for (String image : new String[]{q.a_image, q.b_image, q.c_image, q.d_image}) {
                assertTrue(image + " cached", CacheFiles.isCached(image));
                // The same image with the resize query must also count as cached, so one saved
                // file serves both forms of the URL.
                assertTrue("one key with or without the resize", CacheFiles.isCached(image + "?x-oss-process=image/resize,w_220"));
            }
        }
        assertTrue(loading.isFinishing());
        runFor(1000);
        // After the activity finishes and another 1000 ms pass, no second start may appear: the
        // quiz is opened only once.
        assertNull("the quiz opens once", shadowOf(loading).getNextStartedActivity());

        // everything cached: the next loading opens the quiz straight away
        BossLoadingActivity second = open("101", new ArrayList<>());
        runUntil("the quiz", () -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals("正在召唤boss… 100%", ((TextView) second.findViewById(R.id.tv_progress)).getText().toString());
        shadowOf(second).getNextStartedActivity();
        runFor(1000);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void aBossNotYetOpenOffersRetry() {
        TestSupport.loggedIn("13900001212");
        BossLoadingActivity loading = open("102", new ArrayList<>());
        runUntil("the retry view", () -> loading.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        assertEquals("先打败前一个boss才能挑战雷电将军", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }
}
