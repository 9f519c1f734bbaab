/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): checks one statistics record before it is sent: (valid, reason).
 */
package com.tencent.assistant.stat.core.report.check;

import android.util.Pair;

public interface ReportChecker {
    Pair<Boolean, String> check(String content);
}
