package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：当前的活动网络是否连上，是 WiFi 还是移动网络。
 */
public class NetworkUtil {

    public enum NetType {
        NET_NO, NET_WIFI, NET_MOBILE
    }

    public static NetType getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NET_NO;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.NET_WIFI : NetType.NET_MOBILE;
    }

    /* getNetworkType, isNetworkConnected and isWifiConnected are the methods beside them under the
       names other callers use. */
    public static NetType getNetworkType(Context context) {
        return getNetType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetType(context) != NetType.NET_NO;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetType(context) == NetType.NET_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }
}
