/*
 * Robolectric tests drive VideoModuleActivity against the shared test server and check what each
 * tap leads to. open logs a phone in, starts the activity for a curriculum and module, and waits
 * until the section list has an adapter. item forces a layout so that rows exist, and started
 * takes the next started intent and checks which screen it targets. Each test clicks rows, buttons
 * and dialogs, then asserts either the screen and extras that were launched or that nothing was
 * launched.
 */
package com.calnelor.education.video;

import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.video.activity.VideoModuleActivity;
import com.calnelor.education.video.activity.VideoPlayActivity;
import com.calnelor.education.video.dialog.BuyVideoTipDialog;
import com.calnelor.education.video.dialog.SuggestDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VideoModuleActivityTest {

    /**
     * Robolectric's application, used as the context for every intent built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Touches the shared server before any test, so it is up when the activities send their
        // first requests.
        TestSupport.server();
    }

    private VideoModuleActivity open(String phone, String curriculumId, String moduleId) {
        // The login comes before the activity is built, so the activity starts as that user.
        TestSupport.loggedIn(phone);
        Intent intent = new Intent(app, VideoModuleActivity.class)
                .putExtra("curriculum_id", curriculumId).putExtra("module_id", moduleId);
        // setup() runs create, start and resume, and the sections load after that, so the method
        // waits for the adapter rather than returning at once.
        VideoModuleActivity activity = Robolectric.buildActivity(VideoModuleActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor("the sections", () -> list.getAdapter() != null);
        return activity;
    }

    /** The row at the adapter position, laid out wide enough for the whole list. */
    private static View item(VideoModuleActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measures and lays the list out at exactly 2000x220 px so every row is bound; without a
        // layout pass, findViewHolderForAdapterPosition gives null for an unbound row and the next
        // line throws. Each call lays the list out again, so it also sees rows that changed after
        // a click.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 220);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The goods page is the shop's screen, opened by class name. */
    private static final String SHOP_DETAIL = "com.calnelor.education.shop.activity.ShopDetailActivity";

    private static Intent started(VideoModuleActivity activity, String screen) {
        // Each call takes one intent off the shadow's queue of started activities. If nothing was
        // started, next is null and the assertion line throws a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen, next.getComponent().getClassName());
        return next;
    }

    @Test
    public void listsSectionsAndBannerFreeSectionPlaysChargedOneShowsThePosterWhoseBuyOpensTheGoods() {
        VideoModuleActivity activity = open("13900001201", "2", "22");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Four items for three sections: the banner sits at adapter position 2, so rows 0 and 1
        // are the first two sections and row 3 is the third.
        assertEquals("3 sections and a banner", 4, list.getAdapter().getItemCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.coinText)).getText().toString());
        assertEquals("第1课 数一数（动画）", ((TextView) item(activity, 0).findViewById(R.id.section_title)).getText().toString());
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.section_free).getVisibility());

        // Row 0 is marked free, so it opens the player directly with index 0 and the module's ids.
        item(activity, 0).performClick();
        Intent play = started(activity, VideoPlayActivity.class.getName());
        assertEquals("2", play.getStringExtra("curriculum_id"));
        assertEquals("22", play.getStringExtra("module_id"));
        assertEquals(0, play.getIntExtra("index", -1));

        item(activity, 3).performClick();   // 第3课, charged, not bought
        waitFor("the poster", () -> ShadowDialog.getLatestDialog() instanceof BuyVideoTipDialog);
        // The player intent was already taken off the queue above, so null here means the click on
        // the charged row started nothing.
        assertNull("no player", shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.image_buy).performClick();
        Intent goods = started(activity, SHOP_DETAIL);
        // The goods id matches the curriculum id in this data.
        assertEquals("2", goods.getStringExtra("goods_id"));
        assertEquals("2", goods.getStringExtra("curriculum_id"));

        item(activity, 2).performClick();   // the banner
        assertEquals("2", started(activity, SHOP_DETAIL).getStringExtra("goods_id"));

        item(activity, 1).findViewById(R.id.section_buy).performClick();   // 第2课's suggestion, charged
        Dialog suggest = ShadowDialog.getLatestDialog();
        assertTrue(suggest instanceof SuggestDialog);
        assertEquals("看完后和爸爸妈妈说一说：认识图形", ((TextView) suggest.findViewById(R.id.suggest_text)).getText().toString());
        suggest.findViewById(R.id.suggest_confirm).performClick();
        // The condition checks both the dialog's type and that it is showing, so it is met by the
        // poster that follows the suggestion's confirm.
        waitFor("the poster again", () -> ShadowDialog.getLatestDialog() instanceof BuyVideoTipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNull("no player", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theChosenSectionCountsVideoSectionsOnlyFromTheRowAndFromTheSuggestion() {
        // Paid before opening, so the charged third section plays instead of showing the poster.
        TestSupport.server().markPaid("13900001202", "2");
        VideoModuleActivity activity = open("13900001202", "2", "22");

        item(activity, 3).performClick();   // after the banner: the third video section
        // Row 3 gives index 2, not 3: the banner row is not counted among the video sections.
        assertEquals(2, started(activity, VideoPlayActivity.class.getName()).getIntExtra("index", -1));

        item(activity, 3).findViewById(R.id.section_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.suggest_confirm).performClick();
        // Confirming the suggestion on the same row yields the same index, so both paths skip the
        // banner in the same way.
        assertEquals(2, started(activity, VideoPlayActivity.class.getName()).getIntExtra("index", -1));
    }
}
