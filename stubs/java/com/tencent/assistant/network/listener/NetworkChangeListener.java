/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): told when the device's
 * network comes, changes kind or goes.
 */
package com.tencent.assistant.network.listener;

import com.tencent.assistant.netinfo.NetworkType;

public interface NetworkChangeListener {
    void onConnected(NetworkType networkType);

    void onConnectionChanged(NetworkType from, NetworkType to);

    void onDisconnected(NetworkType networkType);
}
