/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the head of every response: result, ticket state (0 valid, 1 near timeout, -3
 * expired, -4 invalid) and the server's clock in ms. Structs travel as JSON, read and written
 * through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class RspHead extends JceStruct {
    public int ret;
    public int csTicketState;
    public long svrTimestamp;
}
