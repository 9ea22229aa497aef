/*
 * Turns system network broadcasts into calls on one optional NetworkStateListener set through
 * setListener. Wi-Fi state changes map the enabled and disabled states to their callbacks, and
 * connectivity changes are checked with NetworkUtils so that only a lost connection is reported.
 * The receiver must be registered for those two actions for any callback to fire.
 */
package com.calnelor.education.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.NetworkUtils;

public class VideoBroadcastReceiver extends BroadcastReceiver {


    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra defaults to WIFI_STATE_UNKNOWN, which, like the enabling and
            // disabling states, matches no case and is ignored.
            int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            Logger.d("yunli", "status = " + status);
            switch (status) {
                case WifiManager.WIFI_STATE_ENABLED:
                    if (listener != null) {
                        listener.onWifiEnabled();
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    if (listener != null) {
                        listener.onWifiDisabled();
                    }
                    break;
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Logger.d("yunli", "NetWorkUtils.isNetworkConnected() = " + NetworkUtils.isNetworkConnected());
            // A regained connection triggers no callback; only the disconnected case is passed on.
            if (!NetworkUtils.isNetworkConnected()) {
                if (listener != null) {
                    listener.onNetworkDisconnected();
                }
            }
        }
    }

    public interface NetworkStateListener {
        void onWifiEnabled();

        void onWifiDisabled();

        void onNetworkDisconnected();
    }
}
