/*
 * Exercises the goods detail screen against the shared test server. Each test opens a goods item
 * through openGoods, which waits until the limit price is filled in. It then checks the shown
 * prices, stock, banner and box list, or drives one of the buy, contact, picture or login paths.
 * Views and buys are reported to the server as shop actions. Tests read the action count before
 * acting and then check the new entry's code: 1 for a view and 2 for a buy. Every test starts
 * logged out and logs in itself when a branch depends on the user. The last test covers the
 * exchange-goods screen, which uses the same view ids.
 */
package com.calnelor.education.shop;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.view.banner.ThreeViewBanner;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.event.LoginSucModel;
import com.calnelor.education.shop.activity.ExchangeGoodsDetailActivity;
import com.calnelor.education.shop.activity.ShopDetailActivity;
import com.calnelor.education.shop.dialog.TeacherWxDialog;
import com.calnelor.education.shop.model.ExchangeOrderPayModel;
import com.calnelor.education.study.activity.StudyActivity;
import com.calnelor.education.util.Navigator;

import org.greenrobot.eventbus.EventBus;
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

/** The goods page: what it shows, the view report, the picture viewer, the buy branches, contact, login reload; exchange goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShopDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Clears the stored user before each test, so a login left over from an earlier test cannot
     * change which buy branch runs.
     */
    @Before
    public void loggedOut() {
        UserPrefs.clearUser();
    }

    /**
     * Package-visible so other tests can open a goods page the same way. The screen fills its
     * views after a server load, so the helper blocks until the limit price text is non-empty.
     * Without that wait, assertions on the other views could run against a page that has not
     * loaded yet.
     */
    static ShopDetailActivity openGoods(String goodsId, String curriculumId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("goods_id", goodsId).putExtra("curriculum_id", curriculumId);
        ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        waitFor("the goods", () -> text(activity, R.id.gd_limit_price1).length() > 0);
        return activity;
    }

    /**
     * The id must belong to a TextView or the cast throws.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsPageShowsTheGoodsAndReportsTheView() {
        TestSupport.loggedIn("13800000002");
        // Counts the actions recorded before the page opens, so the index viewsBefore points at
        // the entry this visit adds.
        int viewsBefore = TestSupport.server().shopActions("1").size();
        ShopDetailActivity activity = openGoods("1", "1");

        assertEquals("限时¥199", text(activity, R.id.gd_limit_price1));
        assertEquals("¥50", text(activity, R.id.gd_reduce_price_text_1));
        assertEquals("已售320份", text(activity, R.id.gd_sold_text_1));
        assertEquals("仅剩100份", text(activity, R.id.gd_total_stock_text1));
        // The indicator is current over total and starts at 1, so the first of three pictures
        // reads 1/3.
        assertEquals("1/3", text(activity, R.id.page_indicator));
        assertEquals("小小科学家 全年课程", text(activity, R.id.tv_title));
        assertEquals("¥199", text(activity, R.id.price));
        assertEquals("科学实验盒", text(activity, R.id.tag));
        // Goods 1 is on normal sale, so the pre-sale block stays hidden and the video card shows.
        assertEquals(View.GONE, activity.findViewById(R.id.pre_sale_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_card).getVisibility());
        RecyclerView desc = activity.findViewById(R.id.gd_desc_recycler);
        assertEquals(2, desc.getAdapter().getItemCount());
        // The view report goes out after the page loads, so the test polls until a new action
        // appears, then checks that its code is 1.
        waitFor("the view report", () -> TestSupport.server().shopActions("1").size() > viewsBefore);
        assertEquals(Integer.valueOf(1), TestSupport.server().shopActions("1").get(viewsBefore));
    }

    @Test
    public void boxListFoldsToFiveAndExpands() {
        ShopDetailActivity activity = openGoods("1", "1");
        RecyclerView skus = activity.findViewById(R.id.rc_sku);
        TextView expand = activity.findViewById(R.id.expand);
        // Goods 1 has seven boxes. The list folds to the first five with the expand toggle
        // showing, opens to all seven on the first click and folds back on the second.
        assertEquals(5, skus.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, expand.getVisibility());
        expand.performClick();
        assertEquals(7, skus.getAdapter().getItemCount());
        // While the list is open, the toggle reads the collapse string.
        assertEquals(app.getString(R.string.shop_collapse), expand.getText().toString());
        expand.performClick();
        assertEquals(5, skus.getAdapter().getItemCount());
        // the countdown runs to the end of today
        String countdown = text(activity, R.id.cv_countdown);
        // Only the two-digit hours, minutes and seconds shape is checked, because the value
        // depends on the clock when the test runs.
        assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void preSaleGoodsShowThePreSaleBlock() {
        // Sets goods 2's stock on the server before the page loads. With these values the page
        // shows the pre-sale price prefix, the delivery date and 20 left.
        TestSupport.server().setStock("2", 0, 20);
        ShopDetailActivity activity = openGoods("2", "2");
        assertEquals("预售¥299", text(activity, R.id.gd_limit_price1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pre_sale_layout).getVisibility());
        assertEquals("2027-01-15", text(activity, R.id.gd_delivery_time_text1));
        assertEquals("仅剩20份", text(activity, R.id.gd_total_stock_text1));
        // Pre-sale goods have no video card.
        assertEquals(View.GONE, activity.findViewById(R.id.video_card).getVisibility());
    }

    @Test
    public void bannerPictureOpensThePictureViewer() {
        ShopDetailActivity activity = openGoods("1", "1");
        ThreeViewBanner banner = activity.findViewById(R.id.gd_banner);
        // Moving to position 1 updates the indicator to 2/3 at once. Idling the main looper then
        // lets the banner lay out that page, so its view holder exists for the click.
        banner.setCurrentItem(1);
        assertEquals("2/3", text(activity, R.id.page_indicator));
        shadowOf(getMainLooper()).idle();
        RecyclerView pages = banner.getRecyclerView();
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The viewer is matched by class name only. cur_pos is the index of the clicked page,
        // counting from 0. The other extras carry the picture's on-screen position and size, and a
        // positive width shows the picture was laid out when clicked.
        assertEquals("com.calnelor.showpicture.SimpleShowPictureActivity", viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("cur_pos", -1));
        assertTrue(viewer.getIntExtra("item_width", 0) > 0);
        assertTrue(viewer.hasExtra("posx") && viewer.hasExtra("posy") && viewer.hasExtra("item_height"));
    }

    @Test
    public void soldOutGoodsAreRefused() {
        TestSupport.loggedIn("13800000002");
        // Goods 3 is sold out on the server. The stock text shows the sold-out string, and buy
        // only toasts it without starting anything.
        ShopDetailActivity activity = openGoods("3", "3");
        assertEquals(app.getString(R.string.shop_sold_out), text(activity, R.id.gd_total_stock_text1));
        activity.findViewById(R.id.gd_buy_button_large).performClick();
        assertEquals(app.getString(R.string.shop_sold_out), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boughtCourseOpensTheCourse() {
        // This user already owns course 1, so buy toasts that and goes to StudyActivity instead of
        // the order screen.
        TestSupport.loggedIn("13800000001");
        ShopDetailActivity activity = openGoods("1", "1");
        activity.findViewById(R.id.gd_buy_button_large).performClick();
        assertEquals(app.getString(R.string.shop_already_bought), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyOpensTheOrderScreenWithTheGoods() {
        // This user has not bought course 1, so buy leads to the order screen.
        TestSupport.loggedIn("13800000002");
        ShopDetailActivity activity = openGoods("1", "1");
        int before = TestSupport.server().shopActions("1").size();
        activity.findViewById(R.id.gd_buy_button_large).performClick();

        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calnelor.education.shop.activity.ConfirmOrderActivity", order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("goods_id"));
        assertEquals("1", order.getStringExtra("curriculum_id"));
        // Both prices travel as strings. The -1 default on order_type would reveal a missing
        // extra, and this path sends 0.
        assertEquals("199", order.getStringExtra("price"));
        assertEquals("399", order.getStringExtra("original_price"));
        assertEquals("小小科学家 全年课程", order.getStringExtra("goods_desc"));
        assertEquals(0, order.getIntExtra("order_type", -1));
        waitFor("the buy report", () -> TestSupport.server().shopActions("1").size() > before);
        // The buy click also reports an action, code 2, read at the index counted just before the
        // click.
        assertEquals(Integer.valueOf(2), TestSupport.server().shopActions("1").get(before));
    }

    @Test
    public void contactWithoutWeChatShowsTheTeacher() {
        ShopDetailActivity activity = openGoods("1", "1");
        // With WeChat unavailable, contact falls back to a dialog that shows the teacher's
        // account. Copy closes the dialog and puts the account on the clipboard.
        activity.findViewById(R.id.gd_wechat_button_lay).performClick();
        TeacherWxDialog dialog = (TeacherWxDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("yoka_teacher01", ((TextView) dialog.findViewById(R.id.tv_teacher_wx)).getText().toString());
        dialog.findViewById(R.id.tv_copy_wx).performClick();
        assertFalse(dialog.isShowing());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("yoka_teacher01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loginReloadsThePage() {
        // The page is opened logged out. The login is stored and then the event is posted, and
        // only the event makes the page reload.
        ShopDetailActivity activity = openGoods("1", "1");
        TestSupport.loggedIn("13800000001");
        EventBus.getDefault().post(new LoginSucModel());
        // the reloaded page knows the course is bought
        waitFor("the reload", () -> {
            // Each try resets the toasts and clicks buy again. A click made before the reload
            // starts the order screen, which getNextStartedActivity consumes, so the wait ends
            // only once a click leads to StudyActivity.
            ShadowToast.reset();
            activity.findViewById(R.id.gd_buy_button_large).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(StudyActivity.class.getName());
        });
    }

    @Test
    public void navigatorOpensTheGoodsPage() {
        // Any plain activity can host the navigator call; only the intent it starts is checked.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Navigator.openGoods(host, "2", "2");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("goods_id"));
    }

    @Test
    public void exchangeGoodsShowTheFreeExchangeAndCloseWhenDone() {
        TestSupport.loggedIn("13800000002");
        // Exchange goods are opened by exchange_id rather than goods id. On the server this
        // exchange resolves to goods 4.
        Intent intent = new Intent(app, ExchangeGoodsDetailActivity.class).putExtra("exchange_id", "1");
        ExchangeGoodsDetailActivity activity = Robolectric.buildActivity(ExchangeGoodsDetailActivity.class, intent).setup().get();
        waitFor("the exchange goods", () -> text(activity, R.id.gd_limit_price1).length() > 0);
        // An exchange costs nothing, so the limit price reads 0 and the order carries the price
        // "0".
        assertEquals("限时¥0", text(activity, R.id.gd_limit_price1));
        assertEquals("快乐美术 画材礼盒（兑换）", text(activity, R.id.tv_title));

        activity.findViewById(R.id.gd_buy_button_large).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertNotNull(order);
        assertEquals("1", order.getStringExtra("exchange_id"));
        assertEquals("4", order.getStringExtra("goods_id"));
        assertEquals("0", order.getStringExtra("price"));

        // Posting the exchange-paid event finishes the detail screen.
        EventBus.getDefault().post(new ExchangeOrderPayModel());
        assertTrue(activity.isFinishing());
    }
}
