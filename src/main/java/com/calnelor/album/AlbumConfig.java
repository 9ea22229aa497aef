/*
 * One process-wide object holds the crop settings that the crop screens read: a shared list of
 * pictures to crop, a fresh output file per crop, and fixed frame and output sizes.
 */
package com.calnelor.album;

import android.content.Context;

import com.calnelor.album.widget.CropImageView;
import com.calnelor.baselib.core.CommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The crop's settings, shared by the album's screens: the pictures selected for cropping, the
 * focus frame and the output size.
 */
public class AlbumConfig {

    /**
     * Created eagerly with the class, so every caller sees the same object and the same list.
     */
    private static final AlbumConfig instance = new AlbumConfig();

    /**
     * Mutable and returned as is: callers add and clear items directly, and every screen sees the
     * change.
     */
    private final ArrayList<ImageItem> selectedItems = new ArrayList<>();

    public static AlbumConfig getInstance() {
        return instance;
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    /** A new file under the app's cache for each crop: crop/crop_<time>.jpg (.png when round). */
    public File getCropOutputFile(Context context) {
        // Because isCropCircle always returns false, the name ends in .jpg. The crop directory is
        // not created here, so the writer must make it, as cropAndSave does.
        String name = "crop_" + System.currentTimeMillis() + (isCropCircle() ? ".png" : ".jpg");
        return new File(new File(context.getCacheDir(), "crop"), name);
    }

    public CropImageView.Style getFocusStyle() {
        return CropImageView.Style.RECTANGLE;
    }

    public int getFocusWidth() {
        return CommonUtils.dp2px(240f);
    }

    public int getFocusHeight() {
        return CommonUtils.dp2px(240f);
    }

    public int getOutputWidth() {
        return 400;
    }

    public int getOutputHeight() {
        return 400;
    }

    public boolean isCropCircle() {
        return false;
    }
}
