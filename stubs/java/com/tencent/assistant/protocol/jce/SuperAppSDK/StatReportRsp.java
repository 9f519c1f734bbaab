/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the answer to a StatReportReq: how many records were taken. Structs travel as JSON,
 * read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class StatReportRsp extends JceStruct {
    public int ret;
    public int accepted;
}
