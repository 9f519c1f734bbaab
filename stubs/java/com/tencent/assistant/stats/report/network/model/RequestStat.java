/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): one request to the SDK's server: when it started and ended, its code
 * and the command ids it carried.
 */
package com.tencent.assistant.stats.report.network.model;

public class RequestStat {
    public String startTime;
    public String endTime;
    public int errorCode;
    public String cmdIds;
}
