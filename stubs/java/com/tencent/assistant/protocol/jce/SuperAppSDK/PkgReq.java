/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the package sent over HTTP: the request's head and the encoded request. Structs
 * travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class PkgReq extends JceStruct {
    public ReqHead head;
    public byte[] body;
}
