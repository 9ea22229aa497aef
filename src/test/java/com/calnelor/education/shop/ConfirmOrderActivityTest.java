/*
 * Exercises the order confirmation screen under Robolectric: how it shows the address, goods and
 * prices, the checks made before paying, and the WeChat, Alipay, scan-code and free exchange
 * paths. Each path is observed through the orders the test server records. Screens are built with
 * open(), which stores the ActivityController in a static field so that a test can later drive
 * pause and resume. Every payment goes through pay(), which waits out the button's debounce on
 * both the looper clock and the wall clock before tapping. buyer, orderIntent, open and text are
 * package-visible because the address and goods tests use them too.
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
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.mine.activity.OneLoginActivity;
import com.calnelor.education.mine.activity.PhoneLoginActivity;
import com.calnelor.education.shop.activity.ConfirmOrderActivity;
import com.calnelor.education.shop.activity.ExchangeGoodsDetailActivity;
import com.calnelor.education.shop.activity.MyAddressActivity;
import com.calnelor.education.shop.activity.PaySuccessActivity;
import com.calnelor.education.shop.dialog.PayLoadingDialog;
import com.calnelor.education.shop.dialog.ScanCodeDialog;
import com.calnelor.education.study.activity.StudyActivity;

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
import java.util.Map;

/** The order screen: address, goods and pay methods; WeChat, Alipay and scan-code payment; free exchange. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ConfirmOrderActivityTest {

    /**
     * Used to resolve the string resources that expected toasts are compared with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void loggedOut() {
        // Each test starts logged out; the tests that need a user log one in themselves.
        UserPrefs.clearUser();
    }

    /** A buyer of its own (so curricula bought in one test do not leak into another), with a default address. */
    static String buyer(String phone) {
        TestSupport.server().clearShop(phone);
        TestSupport.loggedIn(phone);
        // The one address is stored as the default, which is what open() then waits for the screen
        // to show.
        TestSupport.server().addAddress(phone, "王小明", "13912345678", "望京街1号", true);
        return phone;
    }

    /**
     * A null exchangeId makes a normal paid purchase, while a set one (with price 0) takes the
     * exchange path. goods_desc is built as the name prefix plus the goods id, so goods 1 gives
     * the text tvGoodsName shows. original_price is always 399 and order_type is always 0.
     */
    static Intent orderIntent(String exchangeId, String goodsId, String curriculumId, String price) {
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("exchange_id", exchangeId).putExtra("goods_id", goodsId).putExtra("goods_desc", "商品" + goodsId)
                .putExtra("curriculum_id", curriculumId).putExtra("order_type", 0)
                .putExtra("original_price", "399").putExtra("price", price);
    }

    /**
     * Each call to open() replaces this, so it always refers to the last screen built. The WeChat
     * test uses it to pause and resume that screen.
     */
    private static org.robolectric.android.controller.ActivityController<ConfirmOrderActivity> controller;

    /**
     * Returns only after the address answer has arrived, that is, once either the address card or
     * the add-address prompt is visible.
     */
    static ConfirmOrderActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
        ConfirmOrderActivity activity = controller.get();
        waitFor("the address", () -> activity.findViewById(R.id.rlAddressInfo).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.rlAddAddress).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Also used by the address tests to read the order screen.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Positions as the tests bear them out: 0 is the preselected WeChat (tests that never choose
     * create wechat orders), 1 is Alipay and 2 is the scan code.
     */
    private static void choose(ConfirmOrderActivity activity, int method) {
        RecyclerView methods = activity.findViewById(R.id.recyclerView);
        methods.findViewHolderForAdapterPosition(method).itemView.performClick();
    }

    private static void pay(ConfirmOrderActivity activity) {
        // the pay button ignores a second tap within the debounce interval: let it pass on both clocks
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Thread.sleep(850);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting the tap fall inside the interval.
            throw new AssertionError(e);
        }
        activity.findViewById(R.id.tvPayOrder).performClick();
    }

    /**
     * Registers a package under the WeChat name in Robolectric's package manager.
     */
    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        try {
            // WeChat as the OpenSDK recognises it: signed with the certificate the SDK checks for
            java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void showsTheAddressTheGoodsAndThePayMethods() {
        buyer("13800000021");
        ConfirmOrderActivity activity = open(orderIntent(null, "1", "1", "199"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlAddressInfo).getVisibility());
        assertEquals("王小明", text(activity, R.id.tvReceiverName));
        assertEquals("13912345678", text(activity, R.id.tvReceiverPhone));
        assertEquals("北京市朝阳区望京街1号", text(activity, R.id.tvAddress));
        assertEquals("商品1", text(activity, R.id.tvGoodsName));
        // The price carries the currency sign, and the original price carries its label as well.
        assertEquals("¥199", text(activity, R.id.tvPrice));
        assertEquals("原价¥399", text(activity, R.id.tvOriginalPrice));
        RecyclerView methods = activity.findViewById(R.id.recyclerView);
        // A paid purchase offers three pay methods, while the exchange test sees two.
        assertEquals(3, methods.getAdapter().getItemCount());

        // a tap on the address opens the address list as a picker
        activity.findViewById(R.id.rlAddressInfo).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), list.getComponent().getClassName());
        // The shop_resource extra tells the list where it was opened from, and that makes the list
        // a picker.
        assertEquals("ConfirmOrderActivity", list.getStringExtra("shop_resource"));
    }

    @Test
    public void payNeedsAnAddressAndLogin() {
        TestSupport.server().clearShop("13800000022");
        TestSupport.loggedIn("13800000022");
        ConfirmOrderActivity activity = open(orderIntent(null, "1", "1", "199"));
        // With no address, the add prompt is shown instead of the address card.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlAddAddress).getVisibility());
        pay(activity);
        // The address check comes first, and no order reaches the server.
        assertEquals(app.getString(R.string.please_add_receive_address_info), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server().lastOrder("13800000022"));

        // The user is cleared after the screen was built, so tapping pay now leads to a login
        // screen; either of the two login activities passes.
        UserPrefs.clearUser();
        pay(activity);
        waitFor("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        String next = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        assertTrue(next, next.equals(OneLoginActivity.class.getName()) || next.equals(PhoneLoginActivity.class.getName()));
    }

    @Test
    public void weChatPayWithoutWeChatIsRefusedAndWithItCreatesAnUnpaidOrder() {
        String phone = buyer("13800000023");
        ConfirmOrderActivity activity = open(orderIntent(null, "1", "1", "199"));
        pay(activity);
        // Without the package, payment is refused before any order is created.
        assertEquals(app.getString(R.string.wx_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server().lastOrder(phone));

        installWeChat();
        assertTrue(com.calnelor.baselib.core.CommonUtils.isPackageInstalled(app, "com.tencent.mm"));
        pay(activity);
        waitFor("the WeChat order", () -> TestSupport.server().lastOrder(phone) != null);
        Map<String, Object> order = TestSupport.server().lastOrder(phone);
        assertEquals("wechat", order.get("pay_method"));
        assertEquals(11, order.get("status"));
        // the app gets the order's answer (and sends the PayReq) before it goes to WeChat
        long answered = System.currentTimeMillis() + 1000;
        waitFor("the order's answer", () -> System.currentTimeMillis() > answered);
        // back from WeChat without paying: the status is asked and the screen stays
        controller.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // once the request to WeChat is done, another tap makes another order
        waitFor("a second order", () -> {
            pay(activity);
            return !order.get("order_no").equals(TestSupport.server().lastOrder(phone).get("order_no"));
        });
    }

    @Test
    public void aliPayIsUnpaidUnlessAlipayAnswersPaid() {
        String phone = buyer("13800000024");
        ConfirmOrderActivity activity = open(orderIntent(null, "1", "1", "199"));
        // Position 1 is Alipay.
        choose(activity, 1);
        pay(activity);
        waitFor("the Alipay order", () -> TestSupport.server().lastOrder(phone) != null);
        assertEquals("alipay", TestSupport.server().lastOrder(phone).get("pay_method"));
        // Without a primed answer, two seconds of looper time pass without the screen finishing or
        // starting another screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sets the next PayTask result to 9000, the answer this test treats as paid.
        PayTask.answerNext("9000");
        pay(activity);
        waitFor("the success screen", () -> {
            // Each poll advances the looper 200 ms so that posted work runs. Screens other than
            // the success screen do not end the wait.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PaySuccessActivity.class.getName());
        });
        // The success screen is told which curriculum was bought.
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("curriculum_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanCodeShowsBothCodesAndPaysWhenTheOrderIsMarkedPaid() {
        String phone = buyer("13800000025");
        // Goods 2 is priced at 299, which is the amount the dialog title shows.
        ConfirmOrderActivity activity = open(orderIntent(null, "2", "2", "299"));
        choose(activity, 2);
        pay(activity);
        waitFor("the scan-code dialog", () -> ShadowDialog.getLatestDialog() instanceof ScanCodeDialog);
        ScanCodeDialog dialog = (ScanCodeDialog) ShadowDialog.getLatestDialog();
        assertEquals("扫码支付 ¥299", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Both codes, for WeChat and for Alipay, are drawn as bitmaps 240 pixels wide.
        for (int id : new int[]{R.id.iv_wx, R.id.iv_ali}) {
            BitmapDrawable qr = (BitmapDrawable) ((ImageView) dialog.findViewById(id)).getDrawable();
            assertEquals(240, qr.getBitmap().getWidth());
        }
        Map<String, Object> order = TestSupport.server().lastOrder(phone);
        assertEquals("scan_code", order.get("pay_method"));

        // unpaid: the poll goes on and the screen stays
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor("a poll", () -> true);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The next status poll sees this change on the server.
        TestSupport.server().markOrderPaid((String) order.get("order_no"));
        waitFor("the success screen", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // On success the dialog is dismissed, and the server holds the order with status 30.
        assertFalse(dialog.isShowing());
        assertTrue(TestSupport.server().user(phone) != null);
        assertEquals(30, TestSupport.server().lastOrder(phone).get("status"));
        // bought now: the goods page knows it
        TestSupport.loggedIn(phone);
        ShopDetailActivityTest.openGoods("2", "2").findViewById(R.id.gd_buy_button_large).performClick();
        assertEquals(app.getString(R.string.shop_already_bought), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScanCodeDialogChecksTheStatus() {
        String phone = buyer("13800000026");
        ConfirmOrderActivity activity = open(orderIntent(null, "1", "1", "199"));
        choose(activity, 2);
        pay(activity);
        waitFor("the scan-code dialog", () -> ShadowDialog.getLatestDialog() instanceof ScanCodeDialog);
        ScanCodeDialog dialog = (ScanCodeDialog) ShadowDialog.getLatestDialog();
        // Closing the dialog asks for the status once. An unpaid order gives the not-paid toast
        // and leaves the order at 11, with the screen still open.
        dialog.findViewById(R.id.iv_close).performClick();
        waitFor("the status answer", () -> app.getString(R.string.not_paid_yet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals(11, TestSupport.server().lastOrder(phone).get("status"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void boughtCourseOpensItsCoursePage() {
        // Unlike buyer(), this keeps the server's existing data for the phone. The test expects
        // curriculum 1 to be already bought there, so paying with Alipay goes straight to the
        // course.
        TestSupport.server().addAddress("13800000001", "小明妈妈", "13800000001", "人民路8号", true);
        TestSupport.loggedIn("13800000001");
        ConfirmOrderActivity activity = open(orderIntent(null, "1", "1", "199"));
        choose(activity, 1);
        pay(activity);
        waitFor("the course page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StudyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeExchangeCreatesTheOrderAndClosesTheScreens() {
        String phone = buyer("13800000027");
        Intent goodsIntent = new Intent(app, ExchangeGoodsDetailActivity.class).putExtra("exchange_id", "1");
        // The exchange goods screen is built first so the test can see it finish together with the
        // order screen.
        ExchangeGoodsDetailActivity goods = Robolectric.buildActivity(ExchangeGoodsDetailActivity.class, goodsIntent).setup().get();
        // Exchange id 1 with price 0 makes a free exchange, which offers two pay rows instead of
        // three.
        ConfirmOrderActivity activity = open(orderIntent("1", "4", "3", "0"));
        RecyclerView methods = activity.findViewById(R.id.recyclerView);
        assertEquals(2, methods.getAdapter().getItemCount());
        pay(activity);
        // The loading dialog shows while the exchange runs, and by then the order is recorded with
        // exchange as its method.
        waitFor("the exchange", () -> ShadowDialog.getLatestDialog() instanceof PayLoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Map<String, Object> order = TestSupport.server().lastOrder(phone);
        assertEquals("exchange", order.get("pay_method"));
        assertEquals(30, order.get("status"));
        // Two seconds of looper time close the dialog and finish both screens.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(goods.isFinishing());
        assertNotNull(order.get("order_no"));
    }
}
