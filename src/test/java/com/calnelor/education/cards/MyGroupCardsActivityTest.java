/*
 * Covers one card group's list and a card's detail screen. It checks the time and rarity orders,
 * the repeat count and grey look of missing cards, and that only owned cards open details. It then
 * follows the detail intent into CardsDetalActivity and plays the card's audio on Robolectric's
 * fake MediaPlayer. Helpers read labels from attached rows, use reflection to find whether a cell
 * has a colour-filtered layer paint, and find the resource an ImageView was inflated from.
 */
package com.calnelor.education.cards;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.mine.activity.CardsDetalActivity;
import com.calnelor.education.mine.activity.MyGroupCardsActivity;
import com.calnelor.education.mine.model.CardsData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MyGroupCardsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Reads only the children currently attached to the RecyclerView, in screen order, so the
     * result is the visible rows.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cell_label)).getText().toString());
        }
        return names;
    }

    private static boolean grey(View cell) {
        // mLayerPaint is a private field of the platform View, set when a layer with a paint is
        // used. A colour filter on it is how a missing card shows as grey, and an owned card has
        // either no paint or no filter.
        Paint paint = ReflectionHelpers.getField(cell.findViewById(R.id.card_container), "mLayerPaint");
        return paint != null && paint.getColorFilter() != null;
    }

    private static int image(ImageView view) {
        // The resource id Robolectric recorded when the drawable was created, which lets the play
        // button's icon be checked.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aGroupListsItsCardsByTimeOrRarityGreysTheMissingOnesAndAnOwnedCardOpensItsDetailWithAudio() {
        String phone = "13800000302";
        // One card is given twice, so a row can show a repeat count above one, as the first row's
        // desc does below.
        TestSupport.server().giveCards(phone, 13, 11, 14, 11);
        TestSupport.loggedIn(phone);
        // "type" 3 selects group 3, the same value the my-cards group 3 button sends.
        MyGroupCardsActivity a = Robolectric.buildActivity(MyGroupCardsActivity.class, new Intent(app, MyGroupCardsActivity.class)
                .putExtra("curriculum_id", "1").putExtra("type", 3)).setup().get();
        RecyclerView list = a.findViewById(R.id.act_recycler);

        // Five rows means the list holds the group's missing cards as well as the three distinct
        // owned ones.
        waitFor("the cards by time", () -> list.getChildCount() == 5);
        assertEquals(List.of("牛顿", "张衡", "居里夫人", "爱迪生", "李时珍"), names(list));
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.cell_desc)).getText().toString());
        // Index 3 is a missing card: its count is hidden and the cell is grey, while index 2 is
        // owned and not grey.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.cell_desc).getVisibility());
        assertEquals(false, grey(list.getChildAt(2)));
        assertEquals(true, grey(list.getChildAt(3)));

        a.findViewById(R.id.group_cards_rare).performClick();
        // The rarity order moves two of the middle rows and keeps the missing cards at the end.
        waitFor("the cards by rarity", () -> names(list).equals(List.of("牛顿", "居里夫人", "张衡", "爱迪生", "李时珍")));
        // The cell at index 3 is still a missing card after the re-sort, and tapping it starts
        // nothing.
        list.getChildAt(3).performClick();
        assertNull("a missing card opens nothing", shadowOf(a).getNextStartedActivity());
        list.getChildAt(1).performClick();
        // An owned card's tap carries its CardsData as the "card_data" parcelable, with the
        // group's type.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CardsDetalActivity.class.getName(), detail.getComponent().getClassName());
        CardsData card = detail.getParcelableExtra("card_data");
        assertEquals(3, card.type);

        // Set to the 640x360 qualifier size before the detail screen is built.
        AppGlobals.screenWidth = 640;
        AppGlobals.screenHeight = 360;
        // Robolectric's MediaPlayer fails on a data source it has no info for; this registers the
        // card's audio path with a 1500 ms duration and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(card.audio_path), new ShadowMediaPlayer.MediaInfo(1500, 100));
        CardsDetalActivity d = Robolectric.buildActivity(CardsDetalActivity.class, detail).setup().get();
        assertEquals("居里夫人", ((TextView) d.findViewById(R.id.name_view)).getText().toString());
        assertEquals("人物卡", ((TextView) d.findViewById(R.id.type_view)).getText().toString());
        assertEquals("丙等", ((TextView) d.findViewById(R.id.rare_view)).getText().toString());
        assertEquals("发现了镭和钋两种元素，两次获得诺贝尔奖。", ((TextView) d.findViewById(R.id.explain_view)).getText().toString());
        ImageView play = d.findViewById(R.id.play_button);
        assertEquals(View.VISIBLE, play.getVisibility());
        // The activity's own player, read by reflection so its fake state can be checked after the
        // click.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(d, "mediaPlayer"));
        play.performClick();
        // Three seconds of looper time covers the 100 ms preparation plus the 1500 ms playback, so
        // the track reaches completion.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DataSource.toDataSource(card.audio_path), player.getDataSource());
        assertEquals("played to the end", ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        // Once playback completes, the button shows the start icon again.
        assertEquals(R.mipmap.start, image(play));
    }
}
