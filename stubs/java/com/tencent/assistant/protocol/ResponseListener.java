/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): told when one NetworkTask ends: a negative code is the SDK's own,
 * 200-599 an HTTP status, anything else the server's head.ret.
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

public interface ResponseListener {
    void onFinish(int seq, int errorCode, Request request, RspHead head, Response response, long requestStartTime);
}
