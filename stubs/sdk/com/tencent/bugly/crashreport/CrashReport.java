// Stand-in for the Bugly crash-report SDK (com.tencent.bugly:crashreport), which would send
// crashes to Tencent's servers: this one only logs an uncaught crash locally, then lets it go on.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    /**
     * isDebug is ignored here, while in Bugly it turns on the SDK's debug logging.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("CrashReport", "crash in " + thread.getName() + " (app " + appId + ")", error);
            if (next != null) {
                next.uncaughtException(thread, error);
            }
        });
    }
}
