/*
 * Checks the my-cards screen for one curriculum: group counts, the exchange event summary, the
 * condition-card grid, and where each button leads. All data comes from the shared test server,
 * seeded per phone number, and every check on async data polls with waitFor. It then adds cards on
 * the server and opens and destroys a draw screen; the still-running my-cards screen must reload
 * and show the new counts and the completed condition set.
 */
package com.calnelor.education.cards;

import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.mine.activity.DrawCardsActivity;
import com.calnelor.education.mine.activity.GoodsExchangeActivity;
import com.calnelor.education.mine.activity.MineCardsActivity;
import com.calnelor.education.mine.activity.MineGoodsExchangeActivity;
import com.calnelor.education.mine.activity.MyGroupCardsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MineCardsActivityTest {

    /**
     * Used to build explicit intents for the activities under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static String text(MineCardsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String opened(MineCardsActivity a, int id) {
        // Clicks the view, then takes the next started intent off the shadow's queue, so
        // consecutive calls each see only their own click; if the click starts nothing, next is
        // null and this throws.
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Appends the int "type" extra when present, e.g. "…MyGroupCardsActivity:3"; a missing
        // extra leaves just the class name.
        return next.getComponent().getClassName() + (next.hasExtra("type") ? ":" + next.getIntExtra("type", 0) : "");
    }

    @Test
    public void myCardsShowTheGroupCountsAndTheExchangeOpenTheirScreensAndReloadAfterADraw() {
        String phone = "13800000301";
        // Card 2 is given twice, and the group counts checked below are those the server reports
        // for this set.
        TestSupport.server().giveCards(phone, 1, 2, 2, 11);
        TestSupport.loggedIn(phone);
        MineCardsActivity a = Robolectric.buildActivity(MineCardsActivity.class,
                new Intent(app, MineCardsActivity.class).putExtra("curriculum_id", "1")).setup().get();

        // The remaining counts are read once the common count has arrived.
        waitFor("the group counts", () -> text(a, R.id.mine_cards_common_count).equals("2"));
        assertEquals("0", text(a, R.id.mine_cards_normal_count));
        assertEquals("1", text(a, R.id.mine_cards_rare_count));
        waitFor("the exchange", () -> text(a, R.id.mine_cards_name).equals("科学小实验套装"));
        assertEquals("/50", text(a, R.id.mine_cards_total_stock));
        RecyclerView grid = a.findViewById(R.id.act_cards_cur);
        waitFor("the condition cards", () -> grid.getChildCount() == 3);
        // cards 1 and 11 are owned (badge), card 12 is missing (arrow)
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.cell_badge).getVisibility());
        // The missing card 12 shows its arrow and hides its badge, unlike the owned card at index
        // 1.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.cell_arrow).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.cell_badge).getVisibility());

        // Each group button passes its group as the "type" extra: group 3 gives 3 and group 1
        // gives 1.
        assertEquals(MyGroupCardsActivity.class.getName() + ":3", opened(a, R.id.mine_cards_group_3));
        assertEquals(MyGroupCardsActivity.class.getName() + ":1", opened(a, R.id.mine_cards_group_1));
        // These three ids open the draw, exchange, and exchange-log screens, which is the mapping
        // the assertions pin down.
        assertEquals(DrawCardsActivity.class.getName(), opened(a, R.id.act_share));
        assertEquals(GoodsExchangeActivity.class.getName(), opened(a, R.id.mine_cards_login));
        assertEquals(MineGoodsExchangeActivity.class.getName(), opened(a, R.id.mine_cards_help));

        // a draw screen closing makes my cards reload
        TestSupport.server().giveCards(phone, 6, 12);
        // Set to the 640x360 qualifier size before the draw screen is built.
        AppGlobals.screenWidth = 640;
        AppGlobals.screenHeight = 360;
        // Running setup() then destroy() stands in for a draw screen that opens and closes; the
        // my-cards screen is expected to reload when that happens.
        Robolectric.buildActivity(DrawCardsActivity.class, new Intent(app, DrawCardsActivity.class)
                .putExtra("curriculum_id", "1")).setup().destroy();
        // Cards 6 and 12 move normal from 0 to 1 and rare from 1 to 2; card 12 also completes the
        // condition set, so the third cell gains its badge.
        waitFor("the counts after the draw", () -> text(a, R.id.mine_cards_normal_count).equals("1"));
        assertEquals("2", text(a, R.id.mine_cards_rare_count));
        waitFor("all condition cards owned", () -> grid.getChildAt(2).findViewById(R.id.cell_badge).getVisibility() == View.VISIBLE);
    }
}
