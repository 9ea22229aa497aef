/*
 * Computes the screen-to-design ratios from the display size once, when the class is first used,
 * and keeps them in static fields for layout code to multiply by.
 */
package com.calnelor.education.common.screen;

import android.util.DisplayMetrics;

import com.calnelor.baselib.core.AppGlobals;

/**
 * Scales sizes given on the 667 x 375 landscape design to this screen: a size times the ratio of
 * the screen's side to the design's.
 */
public class ScreenAdapter {

    private static final float DESIGN_WIDTH = 667f;
    private static final float DESIGN_HEIGHT = 375f;

    public static float widthRatio;
    public static float heightRatio;
    /** The same two ratios under the names other screens use, and the smaller of the two. */
    public static float widthScale, byWidth, screenWidth, heightScale, byHeight, screenHeight, sizeScale;

    static {
        // AppGlobals.appContext must already be set when the class loads, or initialisation fails.
        DisplayMetrics metrics = AppGlobals.appContext.getResources().getDisplayMetrics();
        // Using the longer side for width and the shorter side for height keeps the ratios the
        // same in either orientation. Example: 1920 x 1080 gives 1920/667 ≈ 2.879 and 1080/375 =
        // 2.88, so sizeScale ≈ 2.879.
        widthRatio = Math.max(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
        heightRatio = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_HEIGHT;
        widthScale = byWidth = screenWidth = widthRatio;
        heightScale = byHeight = screenHeight = heightRatio;
        sizeScale = Math.min(widthRatio, heightRatio);
    }

    public static int scale(int designSize, float ratio) {
        return Math.round(designSize * ratio);
    }

    /** A size given on a design whose height is designHeight instead of the usual one. */
    public static int scaleRatio(int designSize, float heightRatio, int designHeight) {
        // Example: a design 750 tall halves the usual ratio, so scaleRatio(100, 2.88, 750) = 144.
        return Math.round(designSize * heightRatio * DESIGN_HEIGHT / designHeight);
    }
}
