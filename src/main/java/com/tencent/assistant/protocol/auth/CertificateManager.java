/*
 * Holds the certificate state derived from authentication result codes and reports it to weakly
 * held listeners. onResultCode maps each known code to a state, and setState notifies the matching
 * callback. Only STATE_SUCCESS counts as certified.
 */
package com.tencent.assistant.protocol.auth;

import com.tencent.assistant.util.LogUtil;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CertificateManager {
    /**
     * Held as weak references, so an otherwise unreachable listener can be collected; the notify
     * loops skip cleared entries through their null check.
     */
    private ConcurrentLinkedQueue<WeakReference<CertificateListener>> listeners;
    private ReferenceQueue<CertificateListener> refQueue = new ReferenceQueue<>();
    private CertState state = CertState.STATE_NONE;

    /**
     * STATE_NONE is the initial value and is never set by onResultCode.
     */
    private enum CertState {
        STATE_NONE,
        STATE_SUCCESS,
        STATE_NEARTIMEOUT,
        STATE_EXPIRED,
        STATE_INVALID;

        public static CertState[] copyValues() {
            return values().clone();
        }
    }

    public CertificateManager() {
        this.listeners = new ConcurrentLinkedQueue<>();
    }

    /**
     * A listener that is already present is not added again.
     */
    public void addListener(CertificateListener listener) {
        if (listener == null) {
            return;
        }
        // References are created with this queue, so cleared entries are removed here before
        // adding.
        Reference<? extends CertificateListener> ref = this.refQueue.poll();
        while (ref != null) {
            this.listeners.remove(ref);
            ref = this.refQueue.poll();
        }
        Iterator<WeakReference<CertificateListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<CertificateListener> wren = it.next();
            CertificateListener li = wren.get();
            if (listener == li) {
                return;
            }
        }
        this.listeners.add(new WeakReference<>(listener, this.refQueue));
    }

    /**
     * Near-timeout, expired and invalid all read as not certified, so AuthManager still sends type
     * 2 and type 8 requests in those states.
     */
    public boolean isCertified() {
        LogUtil.debug("auth", "mCertificateState = " + this.state);
        return this.state == CertState.STATE_SUCCESS;
    }

    /**
     * The callback fires on every call, even when the state is unchanged, so a repeated code 1
     * triggers onCertNearTimeout each time. STATE_NONE has no callback. Listeners run while this
     * object's monitor is held.
     */
    public void setState(CertState state) {
        synchronized (this) {
            if (this.state != state) {
                this.state = state;
            }
            switch (state) {
                case STATE_SUCCESS:
                    notifySuccess();
                    break;
                case STATE_NEARTIMEOUT:
                    notifyNearTimeout();
                    break;
                case STATE_EXPIRED:
                    notifyExpired();
                    break;
                case STATE_INVALID:
                    notifyInvalid();
                    break;
            }
        }
    }

    /**
     * Code 0 maps to success, 1 to near-timeout, -3 to expired and -4 to invalid. Any other code
     * leaves the state as it is and notifies no one.
     */
    public void onResultCode(int resultCode) {
        if (resultCode == 0) {
            setState(CertState.STATE_SUCCESS);
        } else if (resultCode == 1) {
            setState(CertState.STATE_NEARTIMEOUT);
        } else if (resultCode == -3) {
            setState(CertState.STATE_EXPIRED);
        } else if (resultCode == -4) {
            setState(CertState.STATE_INVALID);
        }
    }

    private void notifySuccess() {
        Iterator<WeakReference<CertificateListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<CertificateListener> l = it.next();
            CertificateListener li = l.get();
            if (li != null) {
                li.onCertSuccess();
            }
        }
    }

    private void notifyNearTimeout() {
        Iterator<WeakReference<CertificateListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<CertificateListener> l = it.next();
            CertificateListener li = l.get();
            if (li != null) {
                li.onCertNearTimeout();
            }
        }
    }

    private void notifyExpired() {
        Iterator<WeakReference<CertificateListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<CertificateListener> l = it.next();
            CertificateListener li = l.get();
            if (li != null) {
                li.onCertExpired();
            }
        }
    }

    private void notifyInvalid() {
        Iterator<WeakReference<CertificateListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<CertificateListener> l = it.next();
            CertificateListener li = l.get();
            if (li != null) {
                li.onCertInvalid();
            }
        }
    }
}
