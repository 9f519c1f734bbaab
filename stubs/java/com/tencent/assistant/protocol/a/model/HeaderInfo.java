/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): what every request
 * head says about the host app and its user.
 */
package com.tencent.assistant.protocol.a.model;

public class HeaderInfo {
    public String appVersion;
    public String deviceId;
    public String channelId;
    public String userId;
}
