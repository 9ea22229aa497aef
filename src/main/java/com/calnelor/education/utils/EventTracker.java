/*
 * Sends each named event to Logger under the tag EventTracker.
 */
package com.calnelor.education.utils;

import android.content.Context;

import com.calnelor.baselib.core.Logger;

/**
 * Analytics events ("advert_dialog", "advert_module"): no analytics SDK is in the app, so they are
 * logged only.
 */
public class EventTracker {

    public static void onEvent(Context context, String event) {
        // The context argument is not used.
        Logger.log("EventTracker", event);
    }
}
