/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the answer to an InitializeReq (0 = the credentials are known) and the ticket later
 * requests carry. Structs travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class InitializeRsp extends JceStruct {
    public int ret;
    public String ticket;
}
