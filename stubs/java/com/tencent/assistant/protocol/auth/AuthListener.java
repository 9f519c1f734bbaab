/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): told by AuthManager
 * when the SDK is certified (requests may go) and when authentication gave up with a code.
 */
package com.tencent.assistant.protocol.auth;

public interface AuthListener {
    void onAuthStart();

    void onAuthResult(int resultCode);
}
