/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): listens to Android's
 * connectivity broadcasts and hands each change to NetworkMonitor.
 */
package com.tencent.assistant.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    private boolean registered;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** Registers once; later calls do nothing. */
    public synchronized void init(Context context) {
        if (registered || context == null) {
            return;
        }
        registered = true;
        NetworkMonitor.getInstance().onNetworkChanged();
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkMonitor.getInstance().onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
