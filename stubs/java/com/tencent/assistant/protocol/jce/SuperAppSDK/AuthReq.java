/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): command 0, the certificate check. Structs travel as JSON, read and written through
 * their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class AuthReq extends JceStruct {
    public byte[] certData;
    public ArrayList<AuthFileItem> keyFileList;
    public int randNum;
    public String signature;
    public byte[] ST;
}
