/*
 * Tests the weekly study report: play time per module, answers and collected cards for the week
 * picked in a dropdown, plus an empty view that leads back to study. The first test seeds plays,
 * answers and cards on the server for this week and for two weeks ago. It then switches weeks
 * through pickWeek and checks the minutes, the date label and the card grids. The second test
 * starts on an empty week and feeds a parsed report straight into onModelResult. Expected date
 * labels are rebuilt from today by range, so the assertions hold on any day.
 */
package com.calnelor.education.study;

import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.mine.model.WeekReportModel;
import com.calnelor.education.study.activity.StudyActivity;
import com.calnelor.education.study.activity.StudyWeekActivity;
import com.calnelor.education.view.NoStudyWeekContentView;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class StudyWeekActivityTest {

    /**
     * Milliseconds in a day, used to date a play into an earlier week.
     */
    private static final long DAY = 86_400_000L;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static StudyWeekActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyWeekActivity.class).putExtra("curriculum_id", "1");
        return Robolectric.buildActivity(StudyWeekActivity.class, intent).setup().get();
    }

    private static String text(StudyWeekActivity week, int id) {
        return ((TextView) week.findViewById(id)).getText().toString();
    }

    private static int cards(StudyWeekActivity week, int id) {
        RecyclerView grid = week.findViewById(id);
        // A grid with no adapter yet counts as empty.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /**
     * Builds the label the screen shows for a week: Monday to Sunday as MM.dd-MM.dd. with(MONDAY)
     * moves to this week's Monday, so on a Wednesday with weeksAgo 2 it lands 16 days back.
     */
    private static String range(int weeksAgo) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(weeksAgo);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MM.dd");
        return monday.format(f) + "-" + monday.plusDays(6).format(f);
    }

    private static void pickWeek(StudyWeekActivity week, int position) {
        // The filter click opens the week list; picking a row closes it again and loads that week.
        week.findViewById(R.id.dateFilterLayout).performClick();
        RecyclerView dates = week.findViewById(R.id.dateRecyclerView);
        assertEquals(View.VISIBLE, dates.getVisibility());
        waitFor("the week list", () -> dates.findViewHolderForAdapterPosition(position) != null);
        dates.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(View.GONE, dates.getVisibility());
    }

    @Test
    public void theReportShowsThisWeekAndTheDropdownLoadsOtherWeeksAndTheEmptyViewOpensStudy() {
        String phone = "13900000903";
        long now = System.currentTimeMillis();
        // This week's plays of 150 and 60 show as 3 and 1 minutes. The 600 recorded 14 days ago
        // shows as 10 minutes, and only in that week.
        TestSupport.server().recordPlay(phone, "11", "111", 150, now);
        TestSupport.server().recordPlay(phone, "12", "121", 60, now);
        TestSupport.server().recordPlay(phone, "11", "112", 600, now - 14 * DAY);
        TestSupport.server().recordAnswers(phone, 4, now);
        // Card c1 is recorded twice, so the person grid holds one cell whose count reads 2; c2
        // lands in the science grid.
        TestSupport.server().recordCard(phone, "c1", "小牛顿", "person", now);
        TestSupport.server().recordCard(phone, "c1", "小牛顿", "person", now);
        TestSupport.server().recordCard(phone, "c2", "火山", "science", now);
        TestSupport.loggedIn(phone);
        StudyWeekActivity week = start();

        waitFor("this week's report", () -> text(week, R.id.firstMinuteText).equals("3分钟"));
        assertEquals(range(0), text(week, R.id.dateText));
        assertEquals("1分钟", text(week, R.id.secondMinuteText));
        assertEquals("4题", text(week, R.id.answerNumText));
        assertEquals(1, cards(week, R.id.personRecyclerView));
        assertEquals(1, cards(week, R.id.scienceRecyclerView));
        // There are no knowledge cards this week, so that row is hidden.
        assertEquals(View.GONE, week.findViewById(R.id.knowledgLinear).getVisibility());
        RecyclerView person = week.findViewById(R.id.personRecyclerView);
        waitFor("the person card", () -> person.getChildCount() == 1);
        assertEquals("2", ((TextView) person.getChildAt(0).findViewById(R.id.cell_desc)).getText().toString());

        // Row 1 of the list loads the week two weeks back, matching the 14-day-old play.
        pickWeek(week, 1);
        waitFor("the report of two weeks ago", () -> text(week, R.id.firstMinuteText).equals("10分钟"));
        assertEquals(range(2), text(week, R.id.dateText));
        assertEquals("0分钟", text(week, R.id.secondMinuteText));
        // That week has a play but no cards, so the card block gives way to the no-cards view.
        assertEquals(View.GONE, week.findViewById(R.id.cardsContainerLinear).getVisibility());
        assertEquals(View.VISIBLE, week.findViewById(R.id.noCardsView).getVisibility());

        // Row 0 then brings up a week with no study, so the empty view replaces the scroll content
        // and its button opens study for curriculum 1.
        pickWeek(week, 0);
        View empty = week.findViewById(R.id.noContentView);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, week.findViewById(R.id.contentScrollView).getVisibility());
        empty.findViewById(R.id.btn_go_to_study).performClick();
        Intent study = shadowOf(week).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("1", study.getStringExtra("curriculum_id"));
    }

    @Test
    public void aReportWithCardsButNoStudyLogShowsZeroMinutesAndTheCards() {
        TestSupport.loggedIn("13900000904");
        StudyWeekActivity week = start();
        waitFor("the empty week", () -> week.findViewById(R.id.noContentView).getVisibility() == View.VISIBLE);
        NoStudyWeekContentView empty = week.findViewById(R.id.noContentView);
        // setNoContentImg swaps the empty picture; the drawable shadow records which resource it
        // was created from.
        empty.setNoContentImg(R.drawable.course_bg_locking);
        ImageView picture = empty.findViewById(R.id.iv_no_conent);
        assertEquals(R.drawable.course_bg_locking, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A report with two answers and one knowledge card but no study time. The content shows
        // with 0 minutes, the knowledge grid holds the card and the empty person row is hidden.
        week.onModelResult(new Gson().fromJson("{\"code\":0,\"data\":{\"answer_num\":2,\"cards\":{\"knowledge\":"
                + "[{\"id\":\"k1\",\"name\":\"恐龙\",\"num\":\"1\",\"type\":1,\"rare\":100}]}}}", WeekReportModel.class));
        assertEquals(View.VISIBLE, week.findViewById(R.id.contentScrollView).getVisibility());
        assertEquals("0分钟", text(week, R.id.firstMinuteText));
        assertEquals("2题", text(week, R.id.answerNumText));
        assertEquals(1, cards(week, R.id.knowledgeRecyclerView));
        assertEquals(View.GONE, week.findViewById(R.id.personLinear).getVisibility());
    }
}
