// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

/**
 * The SDK's debug log, off until enableLog.
 */
public class OSSLog {

    private static final String TAG = "OSS-Android-SDK";
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
