/*
 * Robolectric tests for the card-draw screen, where a single draw and a ten-card draw spend the
 * user's coins on the server and the drawn cards are animated into view. open() sets a user's coin
 * balance on the server and logs that user in before building the activity, and each test then
 * compares the coins shown on screen, in UserPrefs and on the server. A Coins subscriber,
 * registered on the default EventBus for each test, counts the CoinUpdateModel events the screen
 * posts, so a test can check that one draw posts exactly one update. The last test covers the
 * rules dialog and the login redirect.
 */
package com.calnelor.education.cards;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.dialog.close.ExitDialog;
import com.calnelor.education.event.CoinUpdateModel;
import com.calnelor.education.mine.activity.DrawCardsActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.util.Navigator;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class DrawCardsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the coin updates the app posts. */
    public static class Coins {
        /**
         * A new Coins is made with each test instance and registered only between setUp and
         * tearDown, so the count starts at zero for every test.
         */
        int updates;

        @Subscribe
        public void onCoins(CoinUpdateModel event) {
            updates++;
        }
    }

    private final Coins coins = new Coins();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        // The screen size is set to the same numbers as the configuration qualifiers before the
        // activity is built.
        AppGlobals.screenWidth = 640;
        AppGlobals.screenHeight = 360;
        EventBus.getDefault().register(coins);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(coins);
    }

    private DrawCardsActivity open(String phone, int coin) {
        // The balance is written on the server before the login, so the activity starts with the
        // balance the test expects.
        TestSupport.server().setCoinsOf(phone, coin);
        TestSupport.loggedIn(phone);
        return Robolectric.buildActivity(DrawCardsActivity.class, new Intent(app, DrawCardsActivity.class)
                .putExtra("curriculum_id", "1")).setup().get();
    }

    private static String coinsShown(DrawCardsActivity a) {
        return ((TextView) a.findViewById(R.id.coins_text)).getText().toString();
    }

    private static int serverCoin(String phone) {
        return ((Number) TestSupport.server().user(phone).get("coin")).intValue();
    }

    /** The drawn card view at index (0..9 the ten slots, 10 the single result) as "name WxH". */
    private static String card(DrawCardsActivity a, int index) {
        // Index 0 to 9 are the ten-draw slots and 10 is the single result, as the child order of
        // item_container; the returned text is the card name and then true only when both layout
        // width and height are positive.
        ViewGroup card = (ViewGroup) ((ViewGroup) a.findViewById(R.id.item_container)).getChildAt(index);
        ViewGroup.LayoutParams p = card.getLayoutParams();
        return ((TextView) card.findViewById(R.id.item_name_text_view)).getText() + " " + (p.width > 0 && p.height > 0);
    }

    @Test
    public void aSingleDrawSpendsFiveCoinsAndShowsTheCardAndAShortBalanceIsRefusedWithTheServersMessage() {
        String phone = "13800000303";
        DrawCardsActivity a = open(phone, 12);
        assertEquals("12", coinsShown(a));

        // Twelve coins are short of the ten-draw price, so the server refuses: the toast carries
        // its message and neither the coins nor the owned cards change.
        a.findViewById(R.id.ten_draw_button).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("金币不足，抽卡需要50金币，当前只有12金币", ShadowToast.getTextOfLatestToast());
        assertEquals(12, serverCoin(phone));
        assertTrue(TestSupport.server().ownedCards(phone).isEmpty());
        assertEquals("12", coinsShown(a));

        // A single draw takes the balance from 12 to 7, a price of 5 coins; the wait ends when the
        // screen shows 7.
        a.findViewById(R.id.single_draw_button).performClick();
        waitFor("the drawn card", () -> coinsShown(a).equals("7"));
        // a tap on the other draw while the card is revealed is refused
        a.findViewById(R.id.ten_draw_button).performClick();
        // Five seconds of looper time let the reveal animation finish before the card view is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        String name = TestSupport.server().cardName(TestSupport.server().ownedCards(phone).get(0));
        assertEquals(name + " true", card(a, 10));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item_overlay).getVisibility());
        assertEquals(7, serverCoin(phone));
        assertEquals("7", coinsShown(a));
        assertEquals(7, UserPrefs.getCoin());
        // Only one coin update was posted: the refused ten-draw and the tap refused during the
        // reveal posted none.
        assertEquals(1, coins.updates);
    }

    @Test
    public void tenDrawsSpendFiftyCoinsAndFlyTheCardsIntoTheirSlots() {
        String phone = "13800000304";
        DrawCardsActivity a = open(phone, 50);
        a.findViewById(R.id.ten_draw_button).performClick();
        waitFor("the drawn cards", () -> coinsShown(a).equals("0"));
        // Thirteen seconds of looper time let all ten cards fly into their slots.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
        List<Integer> drawn = TestSupport.server().ownedCards(phone);
        for (int i = 0; i < 10; i++) {
            // Slot i must show the i-th card in the server's owned list, so the slots keep the
            // order of the draw.
            assertEquals(TestSupport.server().cardName(drawn.get(i)) + " true", card(a, i));
        }
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item_overlay).getVisibility());
        assertEquals("0", coinsShown(a));
        assertEquals(0, serverCoin(phone));
        assertEquals(1, coins.updates);
    }

    @Test
    public void theRuleButtonShowsTheRulesAndTheScreenIsLoginGated() {
        DrawCardsActivity a = open("13800000305", 0);
        a.findViewById(R.id.ruleButton).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof ExitDialog && rules.isShowing());
        // The rules dialog is an ExitDialog whose text names the ten-draw cost; its close button
        // dismisses it.
        assertTrue(((TextView) rules.findViewById(R.id.rules_text)).getText().toString().contains("十连抽消耗50金币"));
        rules.findViewById(R.id.close).performClick();
        assertFalse(rules.isShowing());

        // Once the user is cleared, opening the screen through Navigator starts PhoneLoginActivity
        // and not the draw screen.
        UserPrefs.clearUser();
        Navigator.openDrawCards(a, "1");
        waitFor("the login", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
