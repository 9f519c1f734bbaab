/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the end of the SDK's start: the request id and the result code (0 =
 * started).
 */
package com.tencent.assistant.engine.callback;

public interface InitResultCallback {
    void onInitResult(int requestId, int resultCode);
}
