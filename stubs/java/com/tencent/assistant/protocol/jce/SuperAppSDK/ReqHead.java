/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the head of every request: who asks (app, device, user, ticket) and over which
 * network. Structs travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class ReqHead extends JceStruct {
    public int requestId;
    public String appId;
    public String appVersion;
    public String deviceId;
    public String channelId;
    public String userId;
    public NetInfo netInfo;
    /** The ticket of the SDK's start (see InitializeRsp). */
    public String ticket;
}
