/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): one request: its head and each sub-request by command id. Structs travel as JSON,
 * read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public class Request extends JceStruct {
    public ReqHead head;
    /** Command id to the sub-request's JSON. */
    public Map<Integer, String> mpReq = new HashMap<>();
}
