/*
 * Tests the activities list against the shared test server: row text and status per activity, the
 * tap that opens a page in WebActivity, and the empty view when the server returns none. The row
 * helper forces a layout at a fixed size so rows can be read by adapter position whether or not
 * they were on screen.
 */
package com.calnelor.education.main;

import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.main.activity.ActivesActivity;
import com.calnelor.education.main.activity.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ActivesActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Scrolls to the position, then measures and lays out at an exact 1280x720 so the RecyclerView
     * binds the holder for it; without a layout pass, findViewHolderForAdapterPosition can return
     * null for rows not yet bound.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 720);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheActivitiesWithEndDateAndTheUsersStatusAndATapOpensItsPage() {
        // The list is loaded for a logged-in user, since each row's status depends on that user's
        // part in the activity.
        TestSupport.loggedIn("13800000001");
        ActivesActivity actives = Robolectric.buildActivity(ActivesActivity.class).setup().get();
        RecyclerView list = actives.findViewById(R.id.recyclerView);
        // The adapter is set only once data arrives; the empty case below leaves it null.
        waitFor("the activities", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, actives.findViewById(R.id.noContentView).getVisibility());

        View open = row(list, 0);
        assertEquals("亲子阅读打卡", text(open, R.id.actives_title));
        assertEquals("截止日期：2099.12.31", text(open, R.id.actives_date));
        // The three rows cover an open activity, an ended one the user joined ("ended, joined"),
        // and an ended one the user did not join, whose status label is hidden.
        assertEquals("进行中", text(open, R.id.actives_status));
        assertEquals("ended, joined", "已结束", text(row(list, 1), R.id.actives_status));
        assertEquals("ended, not joined", View.GONE, row(list, 2).findViewById(R.id.actives_status).getVisibility());

        row(list, 0).performClick();
        Intent page = shadowOf(actives).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page link is the server base URL plus "/actives/1.html", and hideTitle asks
        // WebActivity to show no title bar.
        assertEquals(TestSupport.server().baseUrl() + "/actives/1.html", page.getStringExtra("weblink"));
        assertTrue(page.getBooleanExtra("hideTitle", false));
    }

    @Test
    public void noActivitiesShowsTheEmptyView() {
        // Turns the activities off on the server; the finally block turns them back on so a
        // failure here cannot empty the list for other tests.
        TestSupport.server().showActives(false);
        try {
            ActivesActivity actives = Robolectric.buildActivity(ActivesActivity.class).setup().get();
            View empty = actives.findViewById(R.id.noContentView);
            waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
            // The empty view's text id comes from the baselib module's R class, not the app's.
            assertEquals("暂无任何活动", text(empty, com.calnelor.baselib.R.id.no_content_text));
            assertNull(((RecyclerView) actives.findViewById(R.id.recyclerView)).getAdapter());
        } finally {
            TestSupport.server().showActives(true);
        }
    }
}
