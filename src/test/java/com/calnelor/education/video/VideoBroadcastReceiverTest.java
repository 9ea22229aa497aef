/*
 * Checks which system network broadcasts the video receiver forwards to its listener. The test
 * registers the receiver on the application for connectivity and Wi-Fi state changes. It sends
 * each broadcast and idles the main looper so delivery happens before asserting. Wi-Fi disabled
 * and enabled reach the listener and the enabling state does not; of the two connectivity changes,
 * only the lost connection is reported. After unregistering, broadcasts are no longer heard.
 */
package com.calnelor.education.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.calnelor.education.video.activity.VideoBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class VideoBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so without idling, the listener would not
        // have run yet when the test checks.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent wifi(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    /**
     * Sets a mobile network as the active one, either connected or disconnected, then sends the
     * connectivity broadcast so the receiver sees that state.
     */
    private void connected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, connected));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void forwardsWifiOnAndOffAndTheLossOfTheConnectionOnly() {
        List<String> heard = new ArrayList<>();
        VideoBroadcastReceiver receiver = new VideoBroadcastReceiver();
        receiver.setListener(new VideoBroadcastReceiver.NetworkStateListener() {
            @Override
            public void onWifiEnabled() {
                heard.add("wifi on");
            }

            @Override
            public void onWifiDisabled() {
                heard.add("wifi off");
            }

            @Override
            public void onNetworkDisconnected() {
                heard.add("no network");
            }
        });
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        app.registerReceiver(receiver, filter);

        send(wifi(WifiManager.WIFI_STATE_DISABLED));
        send(wifi(WifiManager.WIFI_STATE_ENABLING));
        send(wifi(WifiManager.WIFI_STATE_ENABLED));
        connected(false);
        connected(true);
        // Order matters: disabled, then enabled, then the disconnection. The enabling state and
        // the reconnection add nothing.
        assertEquals(List.of("wifi off", "wifi on", "no network"), heard);

        app.unregisterReceiver(receiver);
        send(wifi(WifiManager.WIFI_STATE_DISABLED));
        // Once unregistered, the receiver gets nothing, so the list stays at three.
        assertEquals(3, heard.size());
    }
}
