/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): a key file named in an AuthReq. Structs travel as JSON, read and written through
 * their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class AuthFileItem extends JceStruct {
    public String fileName;
}
