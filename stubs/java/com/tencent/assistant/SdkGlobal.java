/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the app's SDK credentials and the log switch.
 */
package com.tencent.assistant;

import android.text.TextUtils;

public class SdkGlobal {
    private static String appId = "";
    private static String appKey = "";
    private static String channelId = "";
    private static boolean logEnabled = false;

    /** An empty value keeps the one already set. */
    public static synchronized void setAppInfo(String id, String key, String channel) {
        if (!TextUtils.isEmpty(id)) {
            appId = id;
        }
        if (!TextUtils.isEmpty(key)) {
            appKey = key;
        }
        if (!TextUtils.isEmpty(channel)) {
            channelId = channel;
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /** Mode 1 is the one initSDKWithDebugMode sets. */
    public static boolean isDebugMode() {
        return ConfigManager.getInstance().getMode() == 1;
    }
}
