/*
 * Stand-in for Tencent X5's TbsLog (outside web SDK, not served by any registry): hands on to
 * android.util.Log.
 */
package com.tencent.smtt.utils;

import android.util.Log;

public class TbsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
