/*
 * Delayed check posted by startTimeoutTimer: while still uncertified, it finishes one queued
 * request with -874.
 */
package com.tencent.assistant.protocol.auth;

class RequestTimeoutTask implements Runnable {
    final RequestManager manager;

    RequestTimeoutTask(RequestManager requestManager) {
        this.manager = requestManager;
    }

    @Override
    public void run() {
        if (!AuthManager.getInstance().isCertified()) {
            this.manager.pollAndFinish(-874);
        }
    }
}
