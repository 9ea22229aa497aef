/*
 * Drives the address screens under Robolectric against the shared test server: the list on its own
 * and as a picker for the order screen, the add and edit form with its region picker, the default
 * switch, and deleting. Each test clears the shop data for a phone number of its own and logs it
 * in, so addresses from one test never show up in another. Every screen is built from the intent
 * the previous screen started, and outcomes are checked both in the views and in what the server
 * stored. Results that arrive later are awaited with waitFor conditions.
 */
package com.calnelor.education.shop;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.education.R;
import com.calnelor.education.TestSupport;
import com.calnelor.education.shop.activity.AddShippingAddressActivity;
import com.calnelor.education.shop.activity.ConfirmOrderActivity;
import com.calnelor.education.shop.activity.MyAddressActivity;
import com.calnelor.education.shop.model.AddressData;
import com.calnelor.education.shop.view.CityPickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Addresses: the list (and picking one for the order), adding, editing, the default switch, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AddressTest {

    /**
     * Used only to resolve the string resources the expected toast texts are compared with.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Calling TestSupport.server() once before any test makes the shared server exist before
        // the first activity sends a request.
        TestSupport.server();
    }

    /**
     * Builds the list through create, start and resume. A null source leaves out the shop_resource
     * extra, which gives the plain list where a row opens the editor. "ConfirmOrderActivity" turns
     * the list into a picker that hands a row back to the order screen.
     */
    private static MyAddressActivity openList(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class);
        if (source != null) intent.putExtra("shop_resource", source);
        MyAddressActivity activity = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
        return activity;
    }

    private static RecyclerView rows(MyAddressActivity activity) {
        return activity.findViewById(R.id.addressRecyclerView);
    }

    private static View row(MyAddressActivity activity, int position) {
        RecyclerView list = rows(activity);
        // This forces a 1280 by 2000 pixel measure and layout so that view holders exist for the
        // positions asked for. findViewHolderForAdapterPosition returns null for a position that
        // has no holder, and .itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The editor's region and delete rows ignore a tap within 800 ms of the last accepted one (wall clock). */
    private static void afterTapInterval() {
        try {
            // This must be a real sleep, because advancing the Robolectric looper clock does not
            // move wall-clock time. 850 leaves 50 ms of margin over 800.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short, which would let the
            // next tap be ignored.
            throw new AssertionError(e);
        }
    }

    /** Turns the picker's wheel to the named region, as a swipe would. */
    private static void turn(NumberPicker wheel, String name) {
        // A name that is not on the wheel fails the test, with the name as the message.
        int at = Arrays.asList(wheel.getDisplayedValues()).indexOf(name);
        assertTrue(name, at >= 0);
        int old = wheel.getValue();
        // NumberPicker.setValue does not notify the listener, so the listener is called by hand
        // with the old and new index. That call is what refills the next wheel, such as the
        // district wheel after a city is chosen.
        wheel.setValue(at);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, at);
    }

    private static List<Map<String, Object>> stored(String phone) {
        // Returns one map of field names per stored address. The tests treat index 0 as the
        // address the server lists first; after a default change, that is the new default.
        return TestSupport.server().addresses(phone);
    }

    @Test
    public void listShowsTheAddressesAndPicksOneForTheOrder() {
        String phone = "13800000031";
        TestSupport.server().clearShop(phone);
        TestSupport.loggedIn(phone);
        MyAddressActivity empty = openList(null);
        // With no addresses yet, the list shows its empty view.
        waitFor("the empty list", () -> empty.findViewById(R.id.tvEmptyView).getVisibility() == View.VISIBLE);

        // The first address is added as the default and the second is not, so the order screen
        // opened next shows the first as its receiver.
        TestSupport.server().addAddress(phone, "张三", "13911112222", "望京街1号", true);
        TestSupport.server().addAddress(phone, "李四", "13933334444", "建国路2号", false);
        ConfirmOrderActivity order = ConfirmOrderActivityTest.open(ConfirmOrderActivityTest.orderIntent(null, "1", "1", "199"));
        assertEquals("张三", ConfirmOrderActivityTest.text(order, R.id.tvReceiverName));

        // Opened with the order screen as its source, the list works as a picker.
        MyAddressActivity list = openList("ConfirmOrderActivity");
        // Waits until the adapter exists and holds both addresses.
        waitFor("the list", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 2);
        View first = row(list, 0), second = row(list, 1);
        assertEquals("张三", ((TextView) first.findViewById(R.id.tv_address_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_default_tag).getVisibility());
        // Only the default row shows its tag. The other row keeps the tag's space, because it is
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_default_tag).getVisibility());
        // addAddress is given no region, so the region part of this line comes from what the
        // server stores. The row separates the parts with the spacing shown.
        assertEquals("北京市  朝阳区 建国路2号", ((TextView) second.findViewById(R.id.tv_address_detail)).getText().toString());

        // the edit icon opens the editor with the address
        second.findViewById(R.id.iv_edit_address).performClick();
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // checked only once.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddShippingAddressActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the whole address as a Parcelable under shop_address.
        assertEquals("李四", ((AddressData) edit.getParcelableExtra("shop_address")).name);

        // a row picks the address for the order screen
        second.findViewById(R.id.ll_address_row).performClick();
        // Picking a row finishes the list, and the order screen already shows the new receiver.
        // Its address line joins the parts without the spaces the list row uses.
        assertTrue(list.isFinishing());
        assertEquals("李四", ConfirmOrderActivityTest.text(order, R.id.tvReceiverName));
        assertEquals("北京市朝阳区建国路2号", ConfirmOrderActivityTest.text(order, R.id.tvAddress));
    }

    @Test
    public void addChecksTheFormAndSavesWithTheRegion() {
        String phone = "13800000032";
        TestSupport.server().clearShop(phone);
        TestSupport.loggedIn(phone);
        MyAddressActivity list = openList(null);
        // The title bar's right area starts the editor without an address, which is what makes it
        // an add rather than an edit.
        list.findViewById(R.id.title_right_layout).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertFalse(add.hasExtra("shop_address"));
        AddShippingAddressActivity editor = Robolectric.buildActivity(AddShippingAddressActivity.class, add).setup().get();
        // A new address has nothing to delete, so the delete row is GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.ll_delete).getVisibility());

        View save = editor.findViewById(R.id.title_right_layout);
        // Each save shows one toast for the first problem it finds, in this order: the name, then
        // the phone (a seven-digit number is refused), then the region.
        save.performClick();
        assertEquals(app.getString(R.string.shop_shipping_address_name_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) editor.findViewById(R.id.et_phone)).setText("1391234");
        save.performClick();
        assertEquals(app.getString(R.string.comm_please_input_right_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) editor.findViewById(R.id.et_address)).setText("济水大街9号😀");
        save.performClick();
        assertEquals(app.getString(R.string.shop_shipping_city_hint), ShadowToast.getTextOfLatestToast());

        // the region: Henan, a county-level city directly under the province
        afterTapInterval();
        editor.findViewById(R.id.ll_region).performClick();
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        // The province wheel offers 31 entries.
        assertEquals(31, ((NumberPicker) picker.findViewById(R.id.np_province)).getDisplayedValues().length);
        // The province must be turned first, because turning it refills the city wheel; the chosen
        // city entry then fills the district wheel.
        turn(picker.findViewById(R.id.np_province), "河南省");
        turn(picker.findViewById(R.id.np_city), "省直辖县级行政区划");
        assertEquals("济源市", ((NumberPicker) picker.findViewById(R.id.np_district)).getDisplayedValues()[0]);
        picker.findViewById(R.id.tv_city_confirm).performClick();
        // For this city entry, the region text leaves the city out and shows the province followed
        // by the district.
        assertEquals("河南省济源市", ((TextView) editor.findViewById(R.id.tv_city)).getText().toString());

        save.performClick();
        // The stored fields are read only once the editor has finished after saving.
        waitFor("the saved address", () -> editor.isFinishing());
        Map<String, Object> a = stored(phone).get(0);
        assertEquals("赵六", a.get("name"));
        assertEquals("河南省", a.get("province_name"));
        // The city name is stored as an empty string, while the province and district each keep
        // both a name and an id.
        assertEquals("", a.get("city_name"));
        assertEquals("济源市", a.get("district_name"));
        assertEquals("410000", a.get("province_id"));
        assertEquals("419001", a.get("district_id"));
        assertEquals("济水大街9号", a.get("address_info"));
        // The buyer's first address is stored as the default even though the switch was never
        // touched.
        assertEquals(1, a.get("default"));
        // the list reloads
        waitFor("the reloaded list", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 1);
    }

    @Test
    public void editSetsTheDefaultUpdatesAndDeletes() {
        String phone = "13800000033";
        TestSupport.server().clearShop(phone);
        TestSupport.loggedIn(phone);
        TestSupport.server().addAddress(phone, "张三", "13911112222", "望京街1号", true);
        TestSupport.server().addAddress(phone, "李四", "13933334444", "建国路2号", false);
        MyAddressActivity list = openList(null);
        waitFor("the list", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getItemCount() == 2);
        // outside the order screen a row opens the editor
        row(list, 1).findViewById(R.id.ll_address_row).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddShippingAddressActivity editor = Robolectric.buildActivity(AddShippingAddressActivity.class, edit).setup().get();
        assertEquals("李四", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        assertEquals("北京市  朝阳区", ((TextView) editor.findViewById(R.id.tv_city)).getText().toString());

        Switch isDefault = editor.findViewById(R.id.switch_default);
        assertFalse(isDefault.isChecked());
        // Calling setPressed before and after performClick imitates a finger on the switch, not
        // just a change of its checked state.
        isDefault.setPressed(true);
        isDefault.performClick();
        isDefault.setPressed(false);
        // The default is saved as soon as the switch changes, without the save button. The server
        // then lists the new default first and stores the old one with default 0.
        waitFor("the new default", () -> "李四".equals(stored(phone).get(0).get("name")));
        assertEquals(1, stored(phone).get(0).get("default"));
        assertEquals(0, stored(phone).get(1).get("default"));
        waitFor("the default toast", () -> app.getString(R.string.shop_shipping_settong_success).equals(ShadowToast.getTextOfLatestToast()));
        // Each poll idles the main looper so that updates posted for the list reach the rows
        // before the first row's name is read.
        waitFor("the reordered list", () -> {
            shadowOf(getMainLooper()).idle();
            return "李四".equals(((TextView) row(list, 0).findViewById(R.id.tv_address_name)).getText().toString());
        });

        ((EditText) editor.findViewById(R.id.et_name)).setText("李四四");
        // Saving the changed name updates the existing address rather than adding one, which the
        // later delete confirms by leaving one of two.
        editor.findViewById(R.id.title_right_layout).performClick();
        waitFor("the update", () -> editor.isFinishing());
        assertEquals("李四四", stored(phone).get(0).get("name"));

        // The parcelled address from the row's intent is reused, so the delete targets the same
        // address the test just edited.
        Intent deleteIntent = new Intent(app, AddShippingAddressActivity.class)
                .putExtra("shop_address", (AddressData) edit.getParcelableExtra("shop_address"));
        AddShippingAddressActivity deleter = Robolectric.buildActivity(AddShippingAddressActivity.class, deleteIntent).setup().get();
        // Editing an existing address shows the delete row.
        assertEquals(View.VISIBLE, deleter.findViewById(R.id.ll_delete).getVisibility());
        // The delete row ignores taps inside the interval as well.
        afterTapInterval();
        deleter.findViewById(R.id.ll_delete).performClick();
        waitFor("the delete", () -> deleter.isFinishing());
        // One address remains, and it is the original default.
        assertEquals(1, stored(phone).size());
        assertEquals("张三", stored(phone).get(0).get("name"));
    }
}
