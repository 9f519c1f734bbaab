/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): told by
 * CertificateManager of the certificate's state.
 */
package com.tencent.assistant.protocol.auth;

public interface CertificateListener {
    void onCertSuccess();

    void onCertExpired();

    void onCertNearTimeout();

    void onCertInvalid();
}
