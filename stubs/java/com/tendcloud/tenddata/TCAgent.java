/*
 * Stand-in for TalkingData's TCAgent (an outside analytics SDK that no registry serves).
 * A plain stand-in: it keeps the log switch and accepts the page and event calls, sending nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static boolean LOG_ON = true;

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
