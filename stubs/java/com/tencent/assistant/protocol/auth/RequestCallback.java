/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): told when a request
 * sent through RequestManager is done, with one result per struct it carried.
 */
package com.tencent.assistant.protocol.auth;

import java.util.List;

public interface RequestCallback {
    void onRequestFinished(int requestId, int errorCode, List<RequestResult> results);
}
