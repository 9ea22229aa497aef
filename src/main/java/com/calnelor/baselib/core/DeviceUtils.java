/*
 * Asks ActivityManager whether the system counts this device as low on RAM, through
 * AppGlobals.appContext, which must be set before the first call; no manager means false.
 */
package com.calnelor.baselib.core;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What the device can afford: a low-RAM device skips costly animations.
 */
public class DeviceUtils {

    public static boolean isLowPerformance() {
        ActivityManager manager = (ActivityManager) AppGlobals.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }
}
