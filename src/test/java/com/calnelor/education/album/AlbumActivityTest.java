/*
 * Drives the album picker end to end under Robolectric. Each test seeds FakeMediaStore with
 * pictures in a Camera and a Screenshots folder, starts the album through the builder calls its
 * callers use, and builds the started AlbumActivity from the recorded intent. Results come back
 * through the onResult and onCancel callbacks into the picked and cancelled fields. The tests
 * cover newest-first order, switching folders, back handling, a refused read permission and
 * entries whose file no longer exists.
 */
package com.calnelor.education.album;

import static android.os.Looper.getMainLooper;
import static com.calnelor.education.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.album.Album;
import com.calnelor.album.AlbumFile;
import com.calnelor.album.R;
import com.calnelor.album.activity.AlbumActivity;
import com.calnelor.album.api.ImageChoiceWrapper;
import com.calnelor.education.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File camera;
    private File screenshots;
    private ArrayList<AlbumFile> picked;
    private String cancelled;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void deviceStorage() {
        // Installed fresh before every test, then the read permission is granted;
        // refusingStorageCancels denies it again.
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The directory names are the folder names the album groups pictures under; both sit in
        // the app's external files directory.
        camera = new File(app.getExternalFilesDir(null), "Camera");
        screenshots = new File(app.getExternalFilesDir(null), "Screenshots");
    }

    /** Starts the album the way its callers do and opens the screen it starts. */
    private AlbumActivity open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageChoiceWrapper config = (ImageChoiceWrapper) Album.with(host).singleChoice();
        config.columnCount(3);
        config.camera(false);
        config.onResult(files -> picked = files);
        config.onCancel(reason -> cancelled = reason);
        config.start();
        // The builder only records the intent on the host; the test checks its target and then
        // builds that activity itself.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumActivity.class, started).setup().get();
    }

    private static void layout() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int leftColour(Bitmap bitmap) {
        // RGB of the pixel at the left edge, half-way down; the alpha byte is masked off so it
        // compares with 0xRRGGBB literals.
        return bitmap.getPixel(1, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void choosesAPictureFromAFolder() throws Exception {
        // The last argument orders the pictures by recency: b at 300 is newest, c at 200 next, and
        // a at 100 oldest.
        String a = FakeMediaStore.addImage(camera, "a.png", 64, 48, 0x3366CC, 100);
        FakeMediaStore.addImage(camera, "b.png", 64, 48, 0xCC3333, 300);
        FakeMediaStore.addImage(screenshots, "c.png", 64, 48, 0x33AA55, 200);
        AlbumActivity album = open();
        RecyclerView grid = album.findViewById(R.id.rv_content_list);
        TextView switchDir = album.findViewById(R.id.tv_switch_dir);
        // The grid fills asynchronously; three items means every folder is shown together.
        waitFor("the pictures", () -> grid.getAdapter().getItemCount() == 3);
        // Checks the switch's title before any folder is chosen.
        assertEquals("所有图片", switchDir.getText().toString());
        // Idles 100 ms so the RecyclerView lays out and findViewHolderForAdapterPosition finds
        // holders.
        layout();
        // newest first: the first tile shows b (its left half 0xCC3333)
        ImageView tile = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_album_content_image);
        // Image loading is asynchronous; the wait ends only once the tile holds a bitmap with that
        // colour, meaning the right file has loaded.
        waitFor("the first tile's picture", () -> tile.getDrawable() instanceof BitmapDrawable
                && leftColour(((BitmapDrawable) tile.getDrawable()).getBitmap()) == 0xCC3333);

        switchDir.performClick();
        RecyclerView folders = album.findViewById(R.id.rv_folder_list);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(3, folders.getAdapter().getItemCount());
        layout();
        // folders follow their newest picture: all, Camera (b), Screenshots (c)
        TextView second = folders.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_gallery_preview_title);
        // The folder title combines the count and the name: Camera holds a and b.
        assertEquals("(2) Camera", second.getText().toString());
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals("Camera", switchDir.getText().toString());
        // Choosing Camera hides the folder list, renames the switch and narrows the grid to its
        // two pictures.
        assertEquals(2, grid.getAdapter().getItemCount());

        layout();
        // Position 1 in Camera is a, the older picture; in single-choice mode one tap returns it
        // and finishes the screen without a cancel.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, picked.size());
        assertEquals(a, picked.get(0).getPath());
        assertNull(cancelled);
        assertTrue(album.isFinishing());
    }

    @Test
    public void backClosesTheFolderListThenCancels() throws Exception {
        FakeMediaStore.addImage(camera, "a.png", 64, 48, 0x3366CC, 100);
        AlbumActivity album = open();
        RecyclerView grid = album.findViewById(R.id.rv_content_list);
        waitFor("the pictures", () -> grid.getAdapter().getItemCount() == 1);
        album.findViewById(R.id.tv_switch_dir).performClick();

        // The first back only closes the open folder list; the second cancels with the reason
        // "cancel" and finishes.
        album.onBackPressed();
        assertEquals(View.GONE, album.findViewById(R.id.rv_folder_list).getVisibility());
        assertFalse(album.isFinishing());

        album.onBackPressed();
        assertEquals("cancel", cancelled);
        assertNull(picked);
        assertTrue(album.isFinishing());
    }

    @Test
    public void refusingStorageCancels() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FakeMediaStore.addImage(camera, "a.png", 64, 48, 0x3366CC, 100);
        AlbumActivity album = open();
        // With the permission denied, the screen asks for it, and the test answers the request
        // itself with DENIED.
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idles the main looper before checking the toast, the cancel and the finish.
        shadowOf(getMainLooper()).idle();
        assertEquals("没有读取相册的权限", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", cancelled);
        assertNull(picked);
        assertTrue(album.isFinishing());
    }

    @Test
    public void picturesWhoseFileIsGoneAreLeftOut() throws Exception {
        // The entry is registered first and its file deleted afterwards, so the store still lists
        // a picture that is missing on disk.
        new File(FakeMediaStore.addImage(camera, "gone.png", 64, 48, 0x3366CC, 100)).delete();
        AlbumActivity album = open();
        View empty = album.findViewById(R.id.tv_empty);
        waitFor("the empty album", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) album.findViewById(R.id.rv_content_list)).getAdapter().getItemCount());
        // With nothing to show, the empty view appears and the folder switch is hidden.
        assertEquals(View.GONE, album.findViewById(R.id.tv_switch_dir).getVisibility());
    }
}
