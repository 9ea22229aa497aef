package com.calnelor.education.util;

import android.content.Context;

import com.calnelor.baselib.core.Logger;

/**
 * The app's analytics events ("advert_dialog", "advert_module", ...). No analytics SDK in this
 * build takes named events, so an event is logged only.
 */
public class EventTracker {

    public static void onEvent(Context context, String event) {
        Logger.log("event", event);
    }
}
