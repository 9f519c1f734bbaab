/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): what the request heads
 * say about the host app, the device and the signed-in user. The user id is kept in the SDK's
 * preferences; nothing here signs a user in.
 */
package com.tencent.assistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class SdkSettings {
    private static final String PREFS = "supersdk_settings";
    private static final String KEY_USER_ID = "user_id";

    private static Context context() {
        return AppSdkManager.getInstance().getContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The host app's version name, "" when it can't be read. */
    public static String getAppVersion() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getChannelId() {
        return SdkGlobal.getChannelId();
    }

    public static String getUserId() {
        return prefs().getString(KEY_USER_ID, "");
    }

    public static boolean isLoggedIn() {
        return !getUserId().isEmpty();
    }

    public static void clearLogin() {
        prefs().edit().remove(KEY_USER_ID).apply();
    }
}
