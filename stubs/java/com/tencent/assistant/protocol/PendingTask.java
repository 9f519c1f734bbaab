/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): a request in flight and whom to tell.
 */
package com.tencent.assistant.protocol;

public class PendingTask {
    public ResponseCallback callback;
    public NetworkTask task;
}
