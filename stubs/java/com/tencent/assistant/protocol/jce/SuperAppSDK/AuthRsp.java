/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the answer to an AuthReq (0 = certified). Structs travel as JSON, read and written
 * through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class AuthRsp extends JceStruct {
    public int ret;
}
