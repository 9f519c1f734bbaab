/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the sender of a request through RequestDispatcher: first the response
 * head (null when nothing came back), then the result.
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

public interface ResponseCallback {
    void onRspHead(RspHead head, long requestStartTime);

    void onResponse(int seq, int errorCode, Request request, Response response);
}
