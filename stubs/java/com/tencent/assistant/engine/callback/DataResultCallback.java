/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the answer to one data request: its sequence number, result code (0 =
 * ok), request type and JSON.
 */
package com.tencent.assistant.engine.callback;

public interface DataResultCallback {
    void onResult(int seq, int retCode, int cmdId, String json);
}
