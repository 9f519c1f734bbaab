/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): keeps each request's statistics as a deferred record of type 100
 * ("|start|end|code|command ids|") for the next upload.
 */
package com.tencent.assistant.stats.report.network;

import com.tencent.assistant.stat.core.report.ReportManager;
import com.tencent.assistant.stats.report.network.model.RequestStat;

public class RequestStatReporter {
    public static final int TYPE_REQUEST = 100;
    private static final RequestStatReporter INSTANCE = new RequestStatReporter();

    public static RequestStatReporter getInstance() {
        return INSTANCE;
    }

    public void report(RequestStat stat) {
        ReportManager.getInstance().reportDeferred(TYPE_REQUEST,
                "|" + stat.startTime + "|" + stat.endTime + "|" + stat.errorCode + "|" + stat.cmdIds + "|");
    }
}
