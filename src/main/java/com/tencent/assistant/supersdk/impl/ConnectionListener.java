/*
 * Relays network events to APISDKImpl. Any connect or connection change before init has finished
 * calls initProtocol, which calls AppSdkManager.initMid when a context is known. Disconnects are
 * ignored.
 */
package com.tencent.assistant.supersdk.impl;

import com.tencent.assistant.netinfo.NetworkType;
import com.tencent.assistant.network.listener.NetworkChangeListener;

class ConnectionListener implements NetworkChangeListener {
    final APISDKImpl sdk;

    ConnectionListener(APISDKImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onConnected(NetworkType networkType) {
        if (!this.sdk.isInited()) {
            this.sdk.initProtocol();
        }
    }

    @Override
    public void onConnectionChanged(NetworkType from, NetworkType to) {
        if (!this.sdk.isInited()) {
            this.sdk.initProtocol();
        }
    }

    @Override
    public void onDisconnected(NetworkType networkType) {
    }
}
