/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the end of the SDK's
 * start, 0 when it succeeded.
 */
package com.tencent.assistant.supersdk;

public interface APIInitCallback {
    void onInitFinished(int code);
}
