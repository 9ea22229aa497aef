// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves. initialize starts
// the app's PushService (the SDK's connection); that service gives the device its client id
// ("cid-" + ANDROID_ID) and hands it, as every message, to the GTIntentService the app registered
// (see GTIntentService for the intents). Nothing leaves this machine.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;
    private Intent pending;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends PushService> userPushService) {
        context.startService(new Intent(context, userPushService));
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        intentService = userIntentService;
        if (pending != null) {
            deliver(context, pending);
            pending = null;
        }
    }

    /** Hands one intent to the registered GTIntentService, or keeps the last one until it registers. */
    synchronized void deliver(Context context, Intent intent) {
        if (intentService == null) {
            pending = intent;
        } else {
            context.startService(new Intent(intent).setClass(context, intentService));
        }
    }
}
