/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the server's clock
 * (the offset the response heads give) and the time format of request statistics.
 */
package com.tencent.assistant.util;

import com.tencent.assistant.protocol.a.EnvironmentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static long getServerTime(long localTime) {
        return localTime + EnvironmentManager.getInstance().getSvrTimeDiff();
    }

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }
}
