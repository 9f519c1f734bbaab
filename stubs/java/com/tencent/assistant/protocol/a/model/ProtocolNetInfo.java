/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): where requests go
 * (serverAddress, the SDK's server URL for its mode) and over which network.
 */
package com.tencent.assistant.protocol.a.model;

import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;

public class ProtocolNetInfo {
    public NetInfo netInfo;
    public String serverAddress;
    public String extraInfo;
}
