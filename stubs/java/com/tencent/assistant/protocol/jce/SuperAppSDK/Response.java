/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): one response: its head and each sub-response by command id. Structs travel as JSON,
 * read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public class Response extends JceStruct {
    public RspHead head;
    /** Command id to the sub-response's JSON. */
    public Map<Integer, String> mpRsp = new HashMap<>();
}
