// Stand-in for GeTui's PushService (see PushManager): on start it gives the device its client id
// and hands it to the app's GTIntentService; a start that carries a message hands that on too.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GTIntentService.ACTION_TRANSMIT.equals(intent.getAction())) {
            PushManager.getInstance().deliver(this, intent);
        } else {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PushManager.getInstance().deliver(this, new Intent(GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, "cid-" + androidId));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
