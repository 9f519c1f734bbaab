/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the answer to one data
 * request, on the main thread; retCode 0 means json holds the data.
 */
package com.tencent.assistant.supersdk;

public interface DataCallback {
    void onResponse(int seq, int cmdId, int retCode, String json);
}
