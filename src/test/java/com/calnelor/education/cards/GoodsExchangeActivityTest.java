/*
 * Drives the goods exchange screen and the user's exchange log under Robolectric, against the
 * shared test server that TestSupport starts. Each test puts cards or a login on the server,
 * builds the activity with setup(), then polls with waitFor until the network results reach the
 * views. The first test goes from not eligible, to eligible, to exchanged, then reads the log. The
 * second covers an empty log, a rejected event request, and the login gate in Navigator. The
 * server records cards and exchanges per phone number, and each test uses its own number so their
 * data never mixes.
 */
package com.calnelor.education.cards;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.model.UserData;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.mine.activity.GoodsExchangeActivity;
import com.calnelor.education.mine.activity.MineGoodsExchangeActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.util.Navigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GoodsExchangeActivityTest {

    /**
     * Used only to resolve string resources, so expected toast and label texts come from the app's
     * own strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Called only so the server is running before any activity in this class sends a request;
        // the returned object is not kept.
        TestSupport.server();
    }

    private static String text(Activity a, int id) {
        // The cast throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int button(GoodsExchangeActivity a) {
        // Returns the resource id that Robolectric recorded when the exchange button's drawable
        // was inflated. The tests expect tem_img_exchange when the user may exchange, and
        // tem_img_exchanged when the user lacks cards or has already exchanged.
        return shadowOf(((ImageView) a.findViewById(R.id.exchange_button)).getDrawable()).getCreatedFromResId();
    }

    private static GoodsExchangeActivity event() {
        // Each call builds a new activity, so what it shows reflects the server state at that
        // moment, not what an earlier screen loaded.
        GoodsExchangeActivity a = Robolectric.buildActivity(GoodsExchangeActivity.class).setup().get();
        // Blocks until the event name from the server is on screen, so callers read stock and
        // button state only after the request has completed.
        waitFor("the exchange event", () -> text(a, R.id.name_view).equals("科学小实验套装"));
        return a;
    }

    @Test
    public void withAllItsCardsTheUserExchangesOnceAndTheLogListsIt() {
        String phone = "13800000306";
        // The event asks for three cards; with cards 1 and 11 given, the third condition cell
        // (index 2) stays missing and shows its arrow.
        TestSupport.server().giveCards(phone, 1, 11);
        TestSupport.loggedIn(phone);

        GoodsExchangeActivity missing = event();
        // Only the slash part is checked here, because the stock number itself changes as
        // exchanges happen.
        assertEquals("/50", text(missing, R.id.total_stock_view));
        RecyclerView cards = missing.findViewById(R.id.card_recycler_view);
        waitFor("the condition cards", () -> cards.getChildCount() == 3);
        assertEquals("爱迪生", ((TextView) cards.getChildAt(2).findViewById(R.id.cell_label)).getText().toString());
        assertEquals(View.VISIBLE, cards.getChildAt(2).findViewById(R.id.cell_arrow).getVisibility());
        assertEquals("not eligible", R.mipmap.tem_img_exchanged, button(missing));
        // A click while not eligible must not reach the server; idling the main looper runs any
        // posted work before the server is checked for exchanges.
        missing.findViewById(R.id.exchange_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(TestSupport.server().exchangesOf(phone).isEmpty());

        // Card 12 completes the set, and a new screen built from the server state now shows the
        // exchange image.
        TestSupport.server().giveCards(phone, 12);
        GoodsExchangeActivity a = event();
        assertEquals(R.mipmap.tem_img_exchange, button(a));
        // Stock is read before the exchange so the later check can require a drop of exactly one,
        // for example 50 to 49.
        int stock = Integer.parseInt(text(a, R.id.stock_view));
        a.findViewById(R.id.exchange_button).performClick();
        // After exchanging, the app tries to open the mini program; on the test device nothing can
        // open it, so the no_wx_install toast appears and marks the end of the exchange flow.
        waitFor("the mini program", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.no_wx_install), ShadowToast.getTextOfLatestToast());
        // Exactly one exchange is recorded, for event 1, after a single click.
        assertEquals(List.of(1), TestSupport.server().exchangesOf(phone));
        assertEquals(R.mipmap.tem_img_exchanged, button(a));
        // A brand new screen still shows the exchanged image, so the server refuses a second
        // exchange and the client does not offer one.
        assertEquals("exchanged once only", R.mipmap.tem_img_exchanged, button(event()));
        assertEquals(String.valueOf(stock - 1), text(event(), R.id.stock_view));

        // Clears the toast so the check after the log-row click sees only the toast that click
        // shows.
        ShadowToast.reset();
        MineGoodsExchangeActivity log = Robolectric.buildActivity(MineGoodsExchangeActivity.class).setup().get();
        RecyclerView rows = log.findViewById(R.id.act_recycler);
        waitFor("the exchange log", () -> rows.getChildCount() == 1);
        assertEquals("科学小实验套装", ((TextView) rows.getChildAt(0).findViewById(R.id.cell_label)).getText().toString());
        assertEquals(app.getString(R.string.yk_have_exchanged), ((TextView) rows.getChildAt(0).findViewById(R.id.cell_value)).getText().toString());
        // Tapping a log row takes the same mini program route and ends in the same toast.
        rows.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.no_wx_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyLogSaysSoAFailedEventRequestShowsTheEmptyViewAndTheExchangeScreensAreLoginGated() {
        // A number with no exchanges on the server, so the log loads empty.
        TestSupport.loggedIn("13800000307");
        MineGoodsExchangeActivity log = Robolectric.buildActivity(MineGoodsExchangeActivity.class).setup().get();
        View empty = log.findViewById(R.id.mine_exchange_log_nocontent);
        waitFor("the empty log", () -> empty.getVisibility() == View.VISIBLE);

        // The server rejects this token, so the event request fails and the screen falls back to
        // its empty view instead of the event.
        UserPrefs.saveLogin(new UserData(), "expired-token", "Bearer");
        GoodsExchangeActivity failed = Robolectric.buildActivity(GoodsExchangeActivity.class).setup().get();
        View none = failed.findViewById(R.id.no_content_view);
        waitFor("the empty event view", () -> none.getVisibility() == View.VISIBLE);

        // With no user stored, both Navigator routes start PhoneLoginActivity instead of their
        // target screens.
        UserPrefs.clearUser();
        Navigator.openGoodsExchange(log);
        // peek leaves the intent in place and get consumes it, so the second route's check sees
        // only its own intent.
        waitFor("the login", () -> shadowOf(log).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        Navigator.openMineGoodsExchange(log);
        waitFor("the login", () -> shadowOf(log).peekNextStartedActivity() != null);
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }
}
