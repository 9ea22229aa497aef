/*
 * Opens the picker preview on several real PNGs, starting at the last one, and deletes pictures
 * through the title-bar button and its confirmation dialog. A confirmed delete posts the deleted
 * index as DeletePublishPicPositionNotify on the default EventBus, and the Deleted listener
 * records it. The title shows "current/total". The tests check that cancelling changes nothing,
 * that a confirmed delete shrinks the count, and that deleting the last remaining picture closes
 * the screen.
 */
package com.calnelor.education.album;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calnelor.baselib.dialog.CommonDialog;
import com.calnelor.education.TestSupport;
import com.calnelor.showpicture.PhotoPickerPreviewActivity;
import com.calnelor.showpicture.model.DeletePublishPicPositionNotify;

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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PhotoPickerPreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deleted deleted = new Deleted();

    public static class Deleted {
        /**
         * Positions are kept in posting order, so a list equality check also proves nothing extra
         * was posted.
         */
        final List<Integer> positions = new ArrayList<>();

        @Subscribe
        public void onDeleted(DeletePublishPicPositionNotify notify) {
            positions.add(notify.position);
        }
    }

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void listen() {
        // Installed before each test so MediaStore calls made by the screen reach the fake
        // provider.
        FakeMediaStore.install();
        EventBus.getDefault().register(deleted);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(deleted);
    }

    /**
     * Each picture gets its own colour, 0x224466 times (i + 1); for example, i = 1 gives 0x4488CC.
     * The preview list is a separate copy of the selected list. Starting at count - 1 makes the
     * title read "count/count".
     */
    private PhotoPickerPreviewActivity open(int count) throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(app.getExternalFilesDir(null), "photo" + i + ".png");
            FakeMediaStore.writePng(file, 60, 40, 0x224466 * (i + 1));
            photos.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(app, PhotoPickerPreviewActivity.class)
                .putExtra("EXTRA_BOOLEAN_SHOW_DELETE_BUTTON", true)
                .putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", photos)
                .putStringArrayListExtra("EXTRA_PREVIEW_PHOTOS", new ArrayList<>(photos))
                .putExtra("EXTRA_CURRENT_POSITION", count - 1);
        return Robolectric.buildActivity(PhotoPickerPreviewActivity.class, intent).setup().get();
    }

    private static String title(PhotoPickerPreviewActivity preview) {
        return ((TextView) preview.findViewById(com.calnelor.baselib.R.id.title_text)).getText().toString();
    }

    /** Taps delete and answers the confirmation with the button of that id. */
    private static void delete(PhotoPickerPreviewActivity preview, int answer) {
        preview.findViewById(com.calnelor.baselib.R.id.title_right_layout).performClick();
        // The confirmation is the newest dialog shown; the cast fails if the click showed some
        // other dialog type.
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(answer).performClick();
        // Idling lets work posted by the button run before the title or the event list is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void deletesThePictureShownAfterConfirmation() throws Exception {
        PhotoPickerPreviewActivity preview = open(3);
        assertEquals("3/3", title(preview));

        // Cancelling posts nothing and keeps all three pictures.
        delete(preview, com.calnelor.baselib.R.id.tv_cancel);
        assertTrue(deleted.positions.isEmpty());
        assertEquals("3/3", title(preview));

        delete(preview, com.calnelor.baselib.R.id.tv_sure);
        // Position 2 is the 0-based index of the third picture, the one shown.
        assertEquals(List.of(2), deleted.positions);
        assertEquals("2/2", title(preview));
        assertFalse(preview.isFinishing());
    }

    @Test
    public void deletingTheOnlyPictureClosesThePreview() throws Exception {
        PhotoPickerPreviewActivity preview = open(1);
        delete(preview, com.calnelor.baselib.R.id.tv_sure);
        // With one picture the index is 0, and removing it leaves nothing, so the screen finishes.
        assertEquals(List.of(0), deleted.positions);
        assertTrue(preview.isFinishing());
    }
}
