/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the device's network
 * at one moment (see com.tencent.assistant.network.NetworkMonitor).
 */
package com.tencent.assistant.net;

import com.tencent.assistant.netinfo.NetworkType;

public class NetworkStatus {
    public NetworkType type = NetworkType.NONE;
    public String wifiBssid;
    public String wifiSsid;
}
