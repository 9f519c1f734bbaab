/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): command 4, a data request of the app: its type (1, 5, 7, 12, 13...) and JSON
 * parameters. Structs travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class DataReq extends JceStruct {
    public int reqType;
    public String param;
}
