/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): command 2, the SDK's start: the app's credentials and the device. Structs travel as
 * JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class InitializeReq extends JceStruct {
    public String appId;
    public String appKey;
    public String model;
    public int sdkInt;
}
