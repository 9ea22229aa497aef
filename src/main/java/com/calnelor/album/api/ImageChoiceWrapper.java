/*
 * Collects a picture choice's settings through chained setters. start() then passes the actions to
 * AlbumActivity through its static fields and the column count through the intent.
 */
package com.calnelor.album.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnelor.album.Action;
import com.calnelor.album.AlbumFile;
import com.calnelor.album.activity.AlbumActivity;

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
    /**
     * Either action may stay null; AlbumActivity then reports nothing for that outcome.
     */
    private Action<ArrayList<AlbumFile>> result;
    private Action<String> cancel;

    public ImageChoiceWrapper(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * The album screen raises any value below 1 to 1.
     */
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
     * Opens the album grid (AlbumActivity); it runs the result action with the picture tapped, or
     * the cancel action with "cancel" on back.
     */
    public void start() {
        // The actions travel through statics, not the intent, so a second start() before the first
        // screen closes replaces the first caller's actions.
        AlbumActivity.resultAction = result;
        AlbumActivity.cancelAction = cancel;
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(AlbumActivity.KEY_COLUMN_COUNT, columnCount);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
