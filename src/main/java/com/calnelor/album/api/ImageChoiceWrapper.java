package com.calnelor.album.api;

import android.content.Context;

import com.calnelor.album.Action;
import com.calnelor.album.AlbumFile;

import java.util.ArrayList;

/**
 * Set-up of one picture choice: grid columns, whether the camera tile shows, and what to do with
 * the result or a cancel.
 */
public class ImageChoiceWrapper {

    public static final int MODE_SINGLE = 1;

    private final Context context;
    private final int mode;
    private int columnCount = 2;
    private boolean camera = true;
    private Action<ArrayList<AlbumFile>> result;
    private Action<String> cancel;

    public ImageChoiceWrapper(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public ImageChoiceWrapper columnCount(int count) {
        this.columnCount = count;
        return this;
    }

    public ImageChoiceWrapper camera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public ImageChoiceWrapper onResult(Action<ArrayList<AlbumFile>> result) {
        this.result = result;
        return this;
    }

    public ImageChoiceWrapper onCancel(Action<String> cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * Opens the album grid. The grid screen is not written yet (a later issue), so for now this
     * opens nothing and neither action runs.
     */
    public void start() {
    }
}
