/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the SDK's log, written
 * when its log is opened (APISDK.openLog); errors always.
 */
package com.tencent.assistant.util;

import android.util.Log;

import com.tencent.assistant.SdkGlobal;

public class LogUtil {
    public static void verbose(String tag, String msg) {
        if (SdkGlobal.isLogEnabled()) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (SdkGlobal.isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (SdkGlobal.isLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (SdkGlobal.isLogEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
