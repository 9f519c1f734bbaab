/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the answer to a DataReq: its result code and JSON. Structs travel as JSON, read and
 * written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class DataRsp extends JceStruct {
    public int ret;
    public String data;
}
