/*
 * Stand-in for Umeng share's utils.Log (outside share SDK): hands on to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
