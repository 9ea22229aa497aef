/*
 * Small helpers for the album's colours and duration labels.
 */
package com.calnelor.album.util;

import android.content.res.ColorStateList;

import java.util.Locale;

public class ColorUtils {

    /**
     * normalColor for the plain state, checkedColor when checked or selected.
     */
    public static ColorStateList createColorStateList(int normalColor, int checkedColor) {
        // ColorStateList uses the first state set that matches, so the empty set must come last as
        // the fallback.
        int[][] states = new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, {}};
        return new ColorStateList(states, new int[]{checkedColor, checkedColor, normalColor});
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour: 75000 gives "01:15".
     */
    public static String formatDuration(long duration) {
        // Fractions of a second are dropped. For example, 3725000 ms is 3725 s, which gives h 1, m
        // 2, s 5 and "1:02:05"; under an hour the minutes are zero-padded.
        long seconds = duration / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
