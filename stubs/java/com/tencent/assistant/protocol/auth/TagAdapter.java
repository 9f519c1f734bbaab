/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): told by
 * AuthStateMachine of an auth success and of each counted failure (with the count, backoff and
 * whether it was temporary).
 */
package com.tencent.assistant.protocol.auth;

public interface TagAdapter {
    void onCertCleared();

    void onAuthCheck(int failCount, boolean inBackoff, int resultCode, boolean temporary);
}
