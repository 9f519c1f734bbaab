/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the structs that may go out before the SDK is certified: the
 * certificate check and the start.
 */
package com.tencent.assistant.protocol;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;

public class RequestTypeHelper {
    public static boolean isAuthExempt(JceStruct struct) {
        return struct instanceof AuthReq || struct instanceof InitializeReq;
    }
}
