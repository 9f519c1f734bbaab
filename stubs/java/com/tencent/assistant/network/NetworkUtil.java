/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): whether the device has
 * a network at all.
 */
package com.tencent.assistant.network;

import com.tencent.assistant.netinfo.NetworkType;

public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        return NetworkMonitor.getNetworkStatus().type != NetworkType.NONE;
    }
}
