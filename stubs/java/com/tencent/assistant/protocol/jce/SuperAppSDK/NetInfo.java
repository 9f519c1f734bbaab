/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the network a request went over. Structs travel as JSON, read and written through
 * their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class NetInfo extends JceStruct {
    public int netType;
    public String wifiBssid;
    public String wifiSsid;
}
