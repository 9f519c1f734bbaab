/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the device's network
 * as Android's ConnectivityManager reports it, and the listeners told of its changes (fed by
 * NetworkManager).
 */
package com.tencent.assistant.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.net.NetworkStatus;
import com.tencent.assistant.netinfo.NetworkType;
import com.tencent.assistant.network.listener.NetworkChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private NetworkType lastType;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** The network is watched from the first listener on. */
    public void addListener(NetworkChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        NetworkManager.getInstance().init(AppSdkManager.getInstance().getContext());
    }

    /**
     * Compares the network with the one seen last and tells the listeners what changed; the first
     * look only remembers it.
     */
    synchronized void onNetworkChanged() {
        NetworkType type = getNetworkStatus().type;
        NetworkType from = lastType;
        lastType = type;
        if (from == null || from == type) {
            return;
        }
        for (NetworkChangeListener listener : listeners) {
            if (from == NetworkType.NONE) {
                listener.onConnected(type);
            } else if (type == NetworkType.NONE) {
                listener.onDisconnected(from);
            } else {
                listener.onConnectionChanged(from, type);
            }
        }
    }

    public static NetworkStatus getNetworkStatus() {
        NetworkStatus status = new NetworkStatus();
        Context context = AppSdkManager.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return status;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            status.type = NetworkType.WIFI;
            try {
                WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                status.wifiBssid = wifi.getBSSID();
                status.wifiSsid = wifi.getSSID();
            } catch (RuntimeException e) {
                // no permission to read the wifi details: the type is enough
            }
        } else {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    status.type = NetworkType.MOBILE_SLOW;
                    break;
                default:
                    status.type = NetworkType.MOBILE_FAST;
            }
        }
        return status;
    }

    public static boolean isWifi() {
        return getNetworkStatus().type == NetworkType.WIFI;
    }

    public static boolean isFastMobile() {
        return getNetworkStatus().type == NetworkType.MOBILE_FAST;
    }

    public static boolean isSlowMobile() {
        return getNetworkStatus().type == NetworkType.MOBILE_SLOW;
    }
}
