/*
 * Shows the device's pictures in a grid and returns the one tapped. Once the read permission is
 * granted, a background thread scans MediaStore into folders. The UI thread then copies them into
 * the lists the two adapters hold, and showFolder swaps the grid's contents. The caller's result
 * and cancel actions arrive through static fields set before the screen starts. Whichever way the
 * screen closes, both actions are cleared before the one that applies runs, and the screen then
 * finishes.
 */
package com.calnelor.album.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnelor.album.Action;
import com.calnelor.album.AlbumFile;
import com.calnelor.album.AlbumFolder;
import com.calnelor.album.R;
import com.calnelor.album.adapter.AlbumAdapter;
import com.calnelor.album.adapter.FolderAdapter;
import com.calnelor.album.api.widget.Widget;
import com.calnelor.baselib.activity.BaseActivity;
import com.calnelor.baselib.rxpermissions.RxPermissions;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.baselib.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The album's main screen: the device's pictures (MediaStore) in a grid, one folder at a time
 * (the first folder holds all of them); the folder switch at the bottom opens the folder list.
 * A tap on a picture hands it to the caller's result action; back hands "cancel" to its cancel
 * action.
 */
public class AlbumActivity extends BaseActivity implements AlbumAdapter.OnAlbumItemListener {

    /**
     * Intent extra for the grid's column count; if it is missing the count is 2, and anything
     * below 1 becomes 1.
     */
    public static final String KEY_COLUMN_COUNT = "column_count";
    public static final String CANCEL = "cancel";

    /** Set by ImageChoiceWrapper.start(); each is run at most once, then both are dropped. */
    public static Action<ArrayList<AlbumFile>> resultAction;
    /**
     * Static so they can be handed over before the screen exists; a null action just means that
     * outcome is reported to nobody.
     */
    public static Action<String> cancelAction;

    private TitleBar titleBar;
    private RecyclerView contentList;
    private RecyclerView folderList;
    private TextView switchDirView;
    private TextView emptyView;
    private AlbumAdapter albumAdapter;
    private FolderAdapter folderAdapter;
    /**
     * These same list objects are given to the adapters, so they are only ever cleared and
     * refilled, never replaced, and each refill is followed by a notify call.
     */
    private final List<AlbumFolder> folders = new ArrayList<>();
    private final List<AlbumFile> shownFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
        // API 33 and up read pictures through READ_MEDIA_IMAGES; older systems use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        new RxPermissions(this).request(permission).subscribe(granted -> {
            if (granted) {
                loadFolders();
            } else {
                // Without access there is nothing to show, so the screen closes through cancel and
                // the caller's cancel action runs.
                ToastUtils.show(R.string.album_permission_denied);
                cancel();
            }
        });
    }

    private void initViews() {
        Widget widget = Widget.createDefault(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.album_title));
        titleBar.setLeftLayoutClickListener(v -> cancel());
        contentList = findViewById(R.id.rv_content_list);
        folderList = findViewById(R.id.rv_folder_list);
        switchDirView = findViewById(R.id.tv_switch_dir);
        emptyView = findViewById(R.id.tv_empty);
        switchDirView.setTextColor(widget.getTitleColor());

        // An extra of 0 or -3 gives one column, 4 gives four, and no extra gives two.
        int columns = Math.max(1, getIntent().getIntExtra(KEY_COLUMN_COUNT, 2));
        contentList.setLayoutManager(new GridLayoutManager(this, columns));
        // single choice: a tap picks, so no check boxes
        albumAdapter = new AlbumAdapter(shownFiles, 0, widget.getButtonColor());
        albumAdapter.setItemListener(this);
        contentList.setAdapter(albumAdapter);

        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter(folders, widget.getButtonColor());
        folderAdapter.setFolderClickListener((folder, position) -> {
            showFolder(folder);
            folderList.setVisibility(View.GONE);
        });
        folderList.setAdapter(folderAdapter);
        switchDirView.setOnClickListener(v -> {
            // The folder list toggles only once a scan has found folders; before that the tap does
            // nothing.
            if (!folders.isEmpty()) {
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Reads MediaStore off the main thread, then shows the first folder. */
    private void loadFolders() {
        final ContentResolver resolver = getContentResolver();
        final String allName = getString(R.string.album_all_images);
        // Querying MediaStore and checking each file on disk can be slow, so this runs on a plain
        // thread and the results come back through runOnUiThread.
        new Thread(() -> {
            final List<AlbumFolder> scanned = scanImages(resolver, allName);
            runOnUiThread(() -> {
                // The scan can finish after the user has left the screen; in that case the views
                // of the finished screen are not touched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                folders.clear();
                folders.addAll(scanned);
                folderAdapter.notifyDataSetChanged();
                // An empty folder list means no pictures were found; passing null clears the grid
                // and shows the empty text.
                showFolder(folders.isEmpty() ? null : folders.get(0));
            });
        }).start();
    }

    /**
     * The pictures newest first: the first folder holds all of them, then one folder per bucket in
     * the order of their newest picture. Rows whose file is gone are left out; no pictures, no
     * folders.
     */
    static List<AlbumFolder> scanImages(ContentResolver resolver, String allName) {
        List<AlbumFolder> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Only rows with a positive size are returned, newest added first. Every folder built
        // below keeps that order.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor is treated the same as finding no pictures.
        if (cursor == null) {
            return result;
        }
        AlbumFolder all = new AlbumFolder(allName);
        // Marks the all-pictures folder as the selected one in the folder list.
        all.setChecked(true);
        // Insertion order keeps the buckets in the order of each bucket's newest picture, because
        // rows arrive newest first.
        LinkedHashMap<String, AlbumFolder> buckets = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or whose file no longer exists on disk are skipped, so
                // they count toward no folder.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                file.setMediaType(AlbumFile.TYPE_IMAGE);
                file.setWidth(cursor.getInt(2));
                file.setHeight(cursor.getInt(3));
                all.getAlbumFiles().add(file);
                // When the row has no bucket name, the parent directory's name is used:
                // /sdcard/DCIM/Camera/a.jpg falls into Camera.
                String bucket = cursor.getString(1) == null ? new File(path).getParentFile().getName() : cursor.getString(1);
                AlbumFolder folder = buckets.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder(bucket);
                    buckets.put(bucket, folder);
                }
                folder.getAlbumFiles().add(file);
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            cursor.close();
        }
        // When nothing is found the result is an empty list, not an all-pictures folder with no
        // items.
        if (!all.getAlbumFiles().isEmpty()) {
            result.add(all);
            result.addAll(buckets.values());
        }
        return result;
    }

    /**
     * Replaces the grid's contents with the folder's files. Null leaves the grid empty and keeps
     * the old folder name on the switch.
     */
    private void showFolder(AlbumFolder folder) {
        shownFiles.clear();
        if (folder != null) {
            shownFiles.addAll(folder.getAlbumFiles());
            switchDirView.setText(folder.getName());
        }
        albumAdapter.notifyDataSetChanged();
        emptyView.setVisibility(shownFiles.isEmpty() ? View.VISIBLE : View.GONE);
        // The folder switch is hidden whenever the grid is empty, so it cannot open the list then.
        switchDirView.setVisibility(shownFiles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A click can arrive after the list has changed; an index past the end is ignored.
        if (position >= shownFiles.size()) {
            return;
        }
        ArrayList<AlbumFile> chosen = new ArrayList<>();
        chosen.add(shownFiles.get(position));
        // The action is copied and the statics are cleared before it runs. It therefore runs only
        // once, and a new choice started from inside it keeps its own actions.
        Action<ArrayList<AlbumFile>> action = resultAction;
        clearActions();
        if (action != null) {
            action.onAction(chosen);
        }
        // The screen closes even when no result action was set.
        finish();
    }

    /**
     * Required by the listener; a tap on the tile already picks the picture, so nothing happens
     * here.
     */
    @Override
    public void onPreviewClick(View view, AlbumFile album) {
    }

    @Override
    public void onCheckedClick(CompoundButton button, int position) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list; only a second back cancels.
        if (folderList.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.GONE);
            return;
        }
        cancel();
    }

    /**
     * Shared by back, the title bar's left button and a denied permission: it reports CANCEL to
     * the cancel action, then finishes the screen.
     */
    private void cancel() {
        Action<String> action = cancelAction;
        clearActions();
        if (action != null) {
            action.onAction(CANCEL);
        }
        finish();
    }

    /**
     * Static like the fields, so clearing here drops whatever any caller last set.
     */
    private static void clearActions() {
        resultAction = null;
        cancelAction = null;
    }
}
