/*
 * Robolectric tests for the boss list, a cover-flow carousel of one curriculum's bosses in which a
 * card's status decides what a tap on it does. The StubServer is prepared with paid, beaten and
 * challenge-count state before the list opens, and each test waits until the adapter has items and
 * the carousel has laid out its cards. A tap on a card away from the centre only centres it; a tap
 * on the centred card then opens the boss, shows a toast, or shows the buy poster. Later checks
 * cover reloading on a RefreshAnswerData event, image loads that finish after a row has been
 * rebound, and the retry view shown without a login.
 */
package com.calnelor.education.answer;

import static com.calnelor.education.answer.Quiz.runFor;
import static com.calnelor.education.answer.Quiz.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.answer.activity.BossListActivity;
import com.calnelor.education.answer.activity.BossLoadingActivity;
import com.calnelor.education.answer.adapter.BossListAdapter;
import com.calnelor.education.answer.model.RefreshAnswerData;
import com.calnelor.education.video.dialog.BuyVideoTipDialog;
import com.calnelor.education.view.coverflow.RecyclerCoverFlow;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class BossListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.server();
    }

    /**
     * Both conditions are needed: the adapter can hold items before the carousel has laid out any
     * children, and card() needs laid-out view holders.
     */
    private BossListActivity open(String curriculumId) {
        Intent intent = new Intent(app, BossListActivity.class).putExtra("curriculum_id", curriculumId);
        BossListActivity list = Robolectric.buildActivity(BossListActivity.class, intent).setup().get();
        RecyclerCoverFlow flow = list.findViewById(R.id.recycler_cover_flow);
        runUntil("the bosses", () -> flow.getAdapter().getItemCount() > 0 && flow.getChildCount() > 0);
        return list;
    }

    private static View card(BossListActivity list, int position) {
        RecyclerCoverFlow flow = list.findViewById(R.id.recycler_cover_flow);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works for cards near the centre; the list here has just three.
        return flow.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the card; a card off centre is centred first and the tap does nothing else. */
    private static void tap(BossListActivity list, int position) {
        card(list, position).performClick();
        // 600 ms of looper time lets the centring scroll, and any screen or toast the tap
        // triggers, complete before the caller checks the result.
        runFor(600);
    }

    @Test
    public void theCentredCardOpensByItsStatusAnotherCardIsCentredAndARefreshReloads() {
        String phone = "13900012201";
        TestSupport.loggedIn(phone);
        // Paying for curriculum 1 and beating boss 101 gives the three card states checked below:
        // 101 beaten, 102 open, 103 locked.
        server.markPaid(phone, "1");
        server.bossBeaten(phone, "101");
        BossListActivity list = open("1");
        RecyclerCoverFlow flow = list.findViewById(R.id.recycler_cover_flow);

        assertEquals(3, flow.getAdapter().getItemCount());
        assertEquals("今日剩余挑战次数：3", text(list.getWindow().getDecorView(), R.id.rest_num));
        assertEquals("0", text(list.getWindow().getDecorView(), R.id.gold_number));
        View first = card(list, 0);
        assertEquals("No.1", text(first, R.id.tv_boss_rank));
        assertEquals("小火龙", text(first, R.id.tv_boss_name));
        assertEquals("2", text(first, R.id.tv_boss_blood));
        assertEquals("胜利次数：1", text(first, R.id.tv_boss_success));
        // The beaten boss's card hides its status layout, while the locked third card shows its
        // locked text.
        assertEquals(View.GONE, first.findViewById(R.id.boss_status_layout).getVisibility());
        assertEquals("未解锁", text(card(list, 2), R.id.tv_boss_status));

        // beaten (4): the centred card opens its loading screen
        tap(list, 0);
        Intent loading = shadowOf(list).getNextStartedActivity();
        assertEquals(BossLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("101", loading.getStringExtra("boss_id"));
        assertEquals("1", loading.getStringExtra("curriculum_id"));

        // locked (2): the first tap centres it, the second says it is locked
        tap(list, 2);
        // The first tap on an off-centre card only moves the selection, as the null started intent
        // shows.
        assertEquals(2, flow.getSelectedPosition());
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(list, 2);
        assertEquals(app.getString(R.string.toast_boss_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // open (3)
        tap(list, 1);
        tap(list, 1);
        assertEquals("102", shadowOf(list).getNextStartedActivity().getStringExtra("boss_id"));

        // back from the fight with 102 won: the list reloads, centred on 102, and 103 is open now
        server.bossBeaten(phone, "102");
        // Re-centring card 0 first makes the reload's move to 102 visible as a change of selection
        // from 0 to 1.
        tap(list, 0);
        assertEquals(0, flow.getSelectedPosition());
        // Takes the loading intent that the tap on card 0 started, so the later null checks are
        // not confused by it.
        shadowOf(list).getNextStartedActivity();
        // The event names boss 102, and the list reloads and centres on that boss; the reload is
        // done when card 1 shows one win.
        EventBus.getDefault().post(new RefreshAnswerData("102"));
        runUntil("the reload", () -> "胜利次数：1".equals(text(card(list, 1), R.id.tv_boss_success)));
        runFor(600);
        assertEquals(1, flow.getSelectedPosition());
        // With 102 now beaten, 103 counts as open and its card hides the status layout.
        assertEquals(View.GONE, card(list, 2).findViewById(R.id.boss_status_layout).getVisibility());

        // no challenges left today
        server.setBossChallengesLeft(phone, 0);
        EventBus.getDefault().post(new RefreshAnswerData("102"));
        runUntil("the reload", () -> "今日剩余挑战次数：0".equals(text(list.getWindow().getDecorView(), R.id.rest_num)));
        runFor(600);
        // Card 1 is already centred after the reload, so one tap is enough to reach the
        // no-challenges toast.
        tap(list, 1);
        assertEquals(app.getString(R.string.toast_rest_num_zero), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aRowBoundToAnotherBossWhileItsImageLoadsKeepsTheNewBossesImage() {
        TestSupport.loggedIn("13900012204");
        BossListActivity list = open("1");
        RecyclerCoverFlow flow = list.findViewById(R.id.recycler_cover_flow);
        BossListAdapter adapter = (BossListAdapter) flow.getAdapter();
        // Both images must be in the file cache first; otherwise the delete below would not force
        // a fresh load of a known image.
        runUntil("the saved images", () -> CacheFiles.isCached(adapter.getItem(0).image) && CacheFiles.isCached(adapter.getItem(1).image));

        // the first boss's image loads again (held back here), and meanwhile its row is recycled for the second boss
        CacheFiles.getCacheFile(adapter.getItem(0).image).delete();
        Glide.with(list).pauseRequests();
        BaseAdapter.DelegateHolder row = (BaseAdapter.DelegateHolder) flow.findViewHolderForAdapterPosition(0);
        // Binding position 0 and then 1 to the same holder copies what recycling does while the
        // first load is still pending.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        ImageView image = row.itemView.findViewById(R.id.iv_boss_image);
        Drawable second = image.getDrawable();
        Glide.with(list).resumeRequests();
        runFor(500);
        // After the held request is released and 500 ms pass, the drawable must be the same
        // instance the second bind set, so the late result for the first boss did not replace it.
        assertSame("the second boss's image stays", second, image.getDrawable());
    }

    @Test
    public void aBossSoldWithTheCurriculumShowsThePosterWhoseBuyOpensTheGoods() {
        String phone = "13900012202";
        TestSupport.loggedIn(phone);
        // Curriculum 2 is not marked paid for this user, so the second boss's card shows its
        // buy-to-unlock status.
        BossListActivity list = open("2");
        assertEquals("购买解锁", text(card(list, 1), R.id.tv_boss_status));

        tap(list, 1);
        // The first tap centres the card and the second shows the poster; the test then waits
        // because the poster is shown asynchronously.
        tap(list, 1);
        runUntil("the poster", () -> ShadowDialog.getLatestDialog() instanceof BuyVideoTipDialog);
        BuyVideoTipDialog poster = (BuyVideoTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        poster.findViewById(R.id.image_buy).performClick();
        Intent goods = shadowOf(list).getNextStartedActivity();
        // The shop screen is matched by its class name, and both goods_id and curriculum_id are
        // expected to be 2.
        assertEquals("com.calnelor.education.shop.activity.ShopDetailActivity", goods.getComponent().getClassName());
        assertEquals("2", goods.getStringExtra("goods_id"));
        assertEquals("2", goods.getStringExtra("curriculum_id"));
        assertTrue(!poster.isShowing());
    }

    @Test
    public void withoutALoginTheListOffersTheRetryView() {
        // Clearing the stored user before the activity starts makes the first load fail, so the
        // retry view and the login toast are shown.
        com.calnelor.baselib.core.UserPrefs.clearUser();
        Intent intent = new Intent(app, BossListActivity.class).putExtra("curriculum_id", "1");
        BossListActivity list = Robolectric.buildActivity(BossListActivity.class, intent).setup().get();
        View retry = list.findViewById(R.id.empty_box);
        runUntil("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // Logging in before Refresh is tapped lets the retried load succeed, which hides the retry
        // view and fills the carousel with the three bosses.
        TestSupport.loggedIn("13900001203");
        retry.findViewById(R.id.btn_refresh).performClick();
        runUntil("the bosses", () -> retry.getVisibility() == View.GONE);
        assertEquals(3, ((RecyclerCoverFlow) list.findViewById(R.id.recycler_cover_flow)).getAdapter().getItemCount());
    }
}
