/*
 * Tests the study screen for one curriculum: the module list with its progress counts and header,
 * what a click on each module type starts, and the header buttons. Plays and logins are seeded on
 * the test server before the activity starts. The @Before step copies the display size into
 * AppGlobals, and modulesOf waits until the list, which loads asynchronously, has laid out its
 * first holder. Logged-out users are sent to phone login for video and report modules. Posting a
 * login or coin event refreshes the header in place. A curriculum with no modules shows the error
 * view.
 */
package com.calnelor.education.study;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.model.UserData;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.mine.activity.MineActivity;
import com.calnelor.education.mine.activity.MineCardsActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.study.activity.StudyActivity;
import com.calnelor.education.study.activity.StudyWeekActivity;
import com.calnelor.education.video.activity.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class StudyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The home screen measures the screen before Study opens; Study sizes its cards from it. */
    @Before
    public void homeMeasuredTheScreen() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        AppGlobals.screenWidth = metrics.widthPixels;
        AppGlobals.screenHeight = metrics.heightPixels;
    }

    private static StudyActivity start(String curriculumId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class).putExtra("curriculum_id", curriculumId);
        return Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
    }

    private static RecyclerView modulesOf(StudyActivity study) {
        RecyclerView list = study.findViewById(R.id.recyclerView);
        // A count alone is not enough: holders exist only after layout, and module() dereferences
        // the holder directly.
        waitFor("the modules", () -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static View module(RecyclerView list, int position) {
        // The position must be laid out; for a position off screen the holder is null and this
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(StudyActivity study, int id) {
        return ((TextView) study.findViewById(id)).getText().toString();
    }

    private static String startedActivity(StudyActivity study) {
        // Some clicks start the next activity only after a server round trip, so this polls before
        // taking the intent.
        waitFor("an activity to start", () -> shadowOf(study).peekNextStartedActivity() != null);
        return shadowOf(study).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void modulesShowWithProgressAndHeaderAndEachTypeDoesItsJob() {
        String phone = "13900000901";
        // Module 11 gets one section played to 90 and one to 7, and its card is expected at 1/3.
        // Module 12 gets all three sections at 8 and is expected at 3/3.
        TestSupport.server().recordPlay(phone, "11", "111", 90, System.currentTimeMillis());
        TestSupport.server().recordPlay(phone, "11", "112", 7, System.currentTimeMillis());
        for (String section : new String[]{"121", "122", "123"}) {
            TestSupport.server().recordPlay(phone, "12", section, 8, System.currentTimeMillis());
        }
        UserData user = TestSupport.loggedIn(phone);
        StudyActivity study = start("1");
        RecyclerView list = modulesOf(study);

        // Curriculum 1 has five modules. As the clicks below show, the first two are video
        // modules, the third gives coins and needs WeChat, the fourth is not open yet and the
        // fifth opens the weekly report.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(user.nickname, text(study, R.id.nickname));
        assertEquals("0", text(study, R.id.study_point));
        assertEquals("动画课", ((TextView) module(list, 0).findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("one of three video sections watched to 80 %", "1/3", ((TextView) module(list, 0).findViewById(R.id.tv_card_type)).getText().toString());
        assertEquals("watched through, its banner not counted", "3/3", ((TextView) module(list, 1).findViewById(R.id.tv_card_type)).getText().toString());
        // The third card shows no progress count.
        assertEquals(View.GONE, module(list, 2).findViewById(R.id.tv_card_type).getVisibility());
        assertTrue("two small cards stack in a column", module(list, 1).getBottom() <= module(list, 2).getTop()
                && module(list, 2).getBottom() <= list.getHeight());

        // Both video modules start VideoPlayActivity; the module id is "1" + (position + 1),
        // giving 11 and 12.
        for (int position = 0; position < 2; position++) {
            module(list, position).performClick();
            Intent video = shadowOf(study).getNextStartedActivity();
            assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
            assertEquals("1", video.getStringExtra("curriculum_id"));
            assertEquals("1" + (position + 1), video.getStringExtra("module_id"));
        }

        // The first click on the coin module adds 5 coins on the server and in the header. The
        // WeChat-missing toast appears only after the looper is idled two seconds, which makes it
        // the latest toast.
        module(list, 2).performClick();
        waitFor("the coin toast", () -> app.getString(R.string.studycart_getcoin).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, ((Number) TestSupport.server().user(phone).get("coin")).intValue());
        assertEquals("5", text(study, R.id.study_point));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("WeChat is not installed", app.getString(R.string.no_wx_install), ShadowToast.getTextOfLatestToast());
        // A second click shows only the WeChat toast, straight away, for three toasts in all, and
        // the coin count stays at 5.
        module(list, 2).performClick();
        waitFor("the mini program at once", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("once a day", 5, ((Number) TestSupport.server().user(phone).get("coin")).intValue());

        module(list, 3).performClick();
        assertEquals(app.getString(R.string.noopen), ShadowToast.getTextOfLatestToast());
        module(list, 4).performClick();
        Intent week = shadowOf(study).getNextStartedActivity();
        assertEquals(StudyWeekActivity.class.getName(), week.getComponent().getClassName());
        assertEquals("1", week.getStringExtra("curriculum_id"));

        // The store button opens the cards screen for the same curriculum.
        study.findViewById(R.id.storeView).performClick();
        Intent cards = shadowOf(study).getNextStartedActivity();
        assertEquals(MineCardsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("1", cards.getStringExtra("curriculum_id"));
        study.findViewById(R.id.userInfoView).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
        // Share also needs WeChat, so it adds the fifth toast: coin, WeChat, WeChat, not-open,
        // then this one.
        study.findViewById(R.id.shareView).performClick();
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.no_wx_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutVideoAndReportModulesAskForLoginAndTheLoginEventRefreshesTheHeader() {
        // Curriculum 2, logged out: video and report modules go to PhoneLoginActivity. The coin
        // module still tries WeChat but gives no coins, so exactly one toast shows.
        StudyActivity study = start("2");
        RecyclerView list = modulesOf(study);
        assertEquals(app.getString(R.string.unlogin), text(study, R.id.nickname));
        assertEquals("0", text(study, R.id.study_point));

        module(list, 0).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), startedActivity(study));
        module(list, 4).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), startedActivity(study));
        module(list, 2).performClick();
        waitFor("the mini program without a reward", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.no_wx_install), ShadowToast.getTextOfLatestToast());

        UserData user = TestSupport.loggedIn("13800000002");
        EventBus.getDefault().post(new LoginSucModel());
        // The header is read straight after posting, with no wait, so the login event updates it
        // while handling the post.
        assertEquals(user.nickname, text(study, R.id.nickname));
        // After the coin event, the header's coin shows the stored value, 42 here.
        UserPrefs.setCoin(42);
        EventBus.getDefault().post(new CoinUpdateModel());
        assertEquals("42", text(study, R.id.study_point));
        module(list, 0).performClick();
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCurriculumWithoutModulesShowsTheErrorView() {
        // Curriculum 9 has no modules on the server. The error view shows, no module holder
        // exists, and the banner is INVISIBLE, keeping its layout space.
        StudyActivity study = start("9");
        View error = study.findViewById(R.id.errorLayout);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, study.findViewById(R.id.studycart_banner).getVisibility());
        assertNull(((RecyclerView) study.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0));

        ((com.calnelor.education.view.NoRefreshContentView) error).setNoContentImg(R.drawable.course_bg_locking);
        android.widget.ImageView picture = error.findViewById(R.id.iv_no_conent);
        assertEquals(R.drawable.course_bg_locking, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
