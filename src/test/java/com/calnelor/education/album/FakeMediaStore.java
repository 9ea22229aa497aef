/*
 * Stands in for the device media store during Robolectric tests, so code that queries MediaStore
 * sees rows the test made. A test calls install() first; addImage then writes a real PNG and
 * inserts its row through the content resolver, which routes back into insert here. query, update
 * and delete pick a table from the uri's second path segment and narrow to one row when the uri
 * ends in an id. openFile looks the row up through query and opens the file its _data column
 * names. writePng is also used alone by tests that only need a picture on disk.
 */
package com.calnelor.education.album;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's media store for tests: a ContentProvider under MediaStore's authority over an
 * in-memory SQLite table per media kind (external/images/media, external/video/media); a row's
 * uri opens the file its _data names; there are no thumbnails.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Created in onCreate and shared by every call on this provider instance; nothing is
     * persisted.
     */
    private SQLiteDatabase db;

    /**
     * Must run before the code under test touches MediaStore, since the resolver only reaches this
     * class once it is registered under that authority.
     */
    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h PNG of one colour to dir/name and adds its row; its bucket is the folder's name. */
    public static String addImage(File dir, String name, int w, int h, int rgb, long addedSeconds) throws IOException {
        // mkdirs returns false when the folder already exists; that case is fine and is ignored.
        dir.mkdirs();
        File file = new File(dir, name);
        writePng(file, w, h, rgb);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, w);
        values.put(MediaStore.Images.Media.HEIGHT, h);
        // DATE_ADDED holds seconds, as in MediaStore, not milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** A PNG whose left half is rgb and right half its inverse, so a crop shows which part it took. */
    public static void writePng(File file, int w, int h, int rgb) throws IOException {
        // Set before any AWT class is used, so the image can be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        // The left part is w / 2 wide and the right part w - w / 2, so odd widths are still fully
        // covered: with w = 5, the left part is 2 pixels and the right part 3.
        g.fillRect(0, 0, w / 2, h);
        // Inverting flips every channel and the mask drops the alpha byte, so 0x3366CC becomes
        // 0xCC9933.
        g.setColor(new Color(~rgb & 0xFFFFFF));
        g.fillRect(w / 2, 0, w - w / 2, h);
        g.dispose();
        ImageIO.write(image, "png", file);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Both tables share one schema whose column names match MediaStore's, so projections
            // written for either media kind work unchanged.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, _size INTEGER, width INTEGER,"
                    + " height INTEGER, date_added INTEGER, duration INTEGER)");
        }
        return true;
    }

    /** external/images/media[/id] -> images, external/video/media[/id] -> video. */
    private static String table(Uri uri) {
        // For external/images/media/7 the segments are [external, images, media, 7], so index 1 is
        // the kind; any kind other than video falls to images.
        return uri.getPathSegments().get(1).equals("video") ? "video" : "images";
    }

    private static String withId(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        // Three segments is a whole collection, so the caller's selection passes through
        // unchanged.
        if (segments.size() < 4) {
            return selection;
        }
        // For segments [external, images, media, 7] with selection "mime_type=?" the result is
        // "(mime_type=?) AND _id=7"; the brackets stop an OR in the selection from escaping the id
        // filter.
        String byId = "_id=" + Long.parseLong(segments.get(3));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Thumbnail uris get an empty cursor with the requested columns, defaulting to _data, so
        // callers fall back to the full file.
        if (uri.getPathSegments().get(2).equals("thumbnails")) {
            return new MatrixCursor(projection == null ? new String[]{"_data"} : projection); // none made yet
        }
        return db.query(table(uri), projection, withId(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the collection uri, giving for example
        // external/images/media/1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, withId(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), withId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("video") ? "video/mp4" : "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The query goes through withId, so an item uri picks exactly its row. No row gives
        // FileNotFoundException. The file always opens read-only, whatever mode is asked for.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
