/*
 * Builds the picker's starting point from a context or a fragment and hands it on to a
 * single-picture choice.
 */
package com.calnelor.album;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.calnelor.album.api.ImageChoiceWrapper;

/**
 * Entry point of the album picker: Album.with(fragment).singleChoice() gives the choice to set up
 * and start.
 */
public class Album {

    private final Context context;

    private Album(Context context) {
        this.context = context;
    }

    public static Album with(Fragment fragment) {
        // requireContext throws IllegalStateException when the fragment is not attached, so call
        // this only while it is attached.
        return new Album(fragment.requireContext());
    }

    public static Album with(Context context) {
        return new Album(context);
    }

    /** A choice of one picture. */
    public ImageChoiceWrapper singleChoice() {
        return new ImageChoiceWrapper(context, ImageChoiceWrapper.MODE_SINGLE);
    }
}
