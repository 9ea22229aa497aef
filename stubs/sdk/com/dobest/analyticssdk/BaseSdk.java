// Stand-in for the dobest analytics SDK, which no registry serves: it sends nothing anywhere; its
// device id is the device's ANDROID_ID.
package com.dobest.analyticssdk;

import android.content.Context;
import android.provider.Settings;

public class BaseSdk {

    private static Context context;

    public static void setRequestPermissions(boolean request) {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setAppListGet(boolean get) {
    }

    public static void synchronizationSend(boolean sync) throws Exception {
        if (context == null) {
            throw new IllegalStateException("BaseSdk.init was not called");
        }
    }

    public static void getDeviceId(Context ctx, ObtainDeviceidCallback callback) {
        callback.onReceived(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
