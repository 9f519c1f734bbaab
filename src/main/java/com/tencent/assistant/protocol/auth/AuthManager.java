/*
 * Singleton that drives authentication requests and turns their outcomes into certificate state
 * and listener callbacks. Under the state machine's lock, requestAuth decides whether to send an
 * auth or an initialize request through RequestManager. onRequestFinished reports the reply to
 * AuthStateMachine, whose failure checks come back through onAuthCheck and may trigger a retry.
 * Result codes given to onAuthCode update CertificateManager, whose callbacks re-enter requestAuth
 * for expired or near-timeout certificates. AuthListeners are held weakly.
 */
package com.tencent.assistant.protocol.auth;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.init.InitRequestFactory;
import com.tencent.assistant.protocol.ProtocolHandler;
import com.tencent.assistant.protocol.a.EnvironmentManager;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthFileItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.protocol.scu.cscomm.CsCommManager;
import com.tencent.assistant.util.LogUtil;
import com.tencent.assistant.util.ValueUtil;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AuthManager implements TagAdapter, CertificateListener, RequestCallback {
    private static AuthManager instance;
    private CertificateManager certManager;
    private ConcurrentLinkedQueue<WeakReference<AuthListener>> listeners;
    private ReferenceQueue<AuthListener> refQueue;
    private AuthStateMachine stateMachine;

    /**
     * Registers itself with both collaborators so that certificate changes and failure checks flow
     * back into this object.
     */
    private AuthManager() {
        this.refQueue = new ReferenceQueue<>();
        this.listeners = new ConcurrentLinkedQueue<>();
        this.certManager = new CertificateManager();
        this.certManager.addListener(this);
        this.stateMachine = new AuthStateMachine();
        this.stateMachine.addListener(this);
    }

    public static synchronized AuthManager getInstance() {
        AuthManager authManager;
        synchronized (AuthManager.class) {
            if (instance == null) {
                instance = new AuthManager();
            }
            authManager = instance;
        }
        return authManager;
    }

    /**
     * Ignores null and first drops references whose listeners were collected. It then returns
     * early if the same instance is already registered, so adding a listener twice has no effect.
     */
    public void addListener(AuthListener listener) {
        if (listener == null) {
            return;
        }
        Reference<? extends AuthListener> ref = this.refQueue.poll();
        while (ref != null) {
            this.listeners.remove(ref);
            ref = this.refQueue.poll();
        }
        Iterator<WeakReference<AuthListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<AuthListener> wren = it.next();
            AuthListener li = wren.get();
            if (listener == li) {
                return;
            }
        }
        this.listeners.add(new WeakReference<>(listener, this.refQueue));
    }

    /**
     * Sent when the certificate manager reports success. Listeners that were already collected are
     * skipped.
     */
    private void notifyAuthStart() {
        Iterator<WeakReference<AuthListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<AuthListener> l = it.next();
            AuthListener li = l.get();
            if (li != null) {
                li.onAuthStart();
            }
        }
    }

    private void notifyResult(int resultCode) {
        Iterator<WeakReference<AuthListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<AuthListener> l = it.next();
            AuthListener li = l.get();
            if (li != null) {
                li.onAuthResult(resultCode);
            }
        }
    }

    public boolean isCertified() {
        return this.certManager.isCertified();
    }

    public boolean isAuthenticating() {
        return this.stateMachine.isAuthing();
    }

    private AuthReq buildAuthRequest() {
        AuthReq request = new AuthReq();
        request.certData = new byte[]{1, 1};
        ArrayList<AuthFileItem> keyFileList = new ArrayList<>();
        AuthFileItem item = new AuthFileItem();
        item.fileName = "testfile";
        keyFileList.add(item);
        request.keyFileList = keyFileList;
        request.randNum = ValueUtil.intValue((Integer) 100);
        request.signature = ValueUtil.stringValue((String) null);
        String ST = ValueUtil.stringValue((String) null);
        // Each character of ST is narrowed to a byte by keeping its low 8 bits, so 'A' (65)
        // becomes 65, and the array length equals the string length.
        int size = ST.length();
        byte[] inner = new byte[size];
        for (int i = 0; i < size; i++) {
            inner[i] = (byte) ST.charAt(i);
        }
        request.ST = inner;
        return request;
    }

    /**
     * Nothing is sent while an attempt is in progress. Type 2 is skipped when certified. Type 8 is
     * skipped when certified and the last success is still within the heartbeat interval. Type 3
     * first clears the auth ticket. Types 3 and 5 send an initialize request, and every other type
     * sends an AuthReq.
     */
    public void requestAuth(byte type) {
        synchronized (this.stateMachine) {
            if (!this.stateMachine.isAuthing()) {
                if (type != 2 || !this.certManager.isCertified()) {
                    boolean forceAuth = needsFullAuth(type);
                    // Types 3 and 5 pass true and so never wait. For other types, a non-temporary
                    // failure within the timeout window makes this call startTimeoutTimer(100)
                    // instead of sending. Example: with a 60,000 ms window, a failure at 100,000
                    // and a call at 130,000, the request is deferred.
                    if (this.stateMachine.isInBackoff(forceAuth)) {
                        RequestManager.getInstance().startTimeoutTimer(100);
                    } else if (type != 8 || !this.certManager.isCertified() || !this.stateMachine.isSuccessValid()) {
                        if (type == 3) {
                            CsCommManager.getInstance();
                            CsCommManager.clearAuthTicket();
                        }
                        List<JceStruct> list = new ArrayList<>(1);
                        if (type == 3 || type == 5) {
                            list.add(InitRequestFactory.createInitializeRequest());
                        } else {
                            list.add(buildAuthRequest());
                        }
                        int requestId = EnvironmentManager.getInstance().getRetryTimes();
                        RequestManager.getInstance().sendRequestWithType(requestId, list, this, ProtocolHandler.getDefault(), (byte) 4);
                        // The state is marked as authenticating only after sending.
                        // onRequestFinished locks the same monitor, so a reply delivered on
                        // another thread waits until the state is AUTHING.
                        beginAuth();
                    }
                }
            }
        }
    }

    private boolean needsFullAuth(byte type) {
        return type == 5 || type == 3;
    }

    /**
     * Only -4, -3, 0 and 1 reach the certificate manager; other codes are dropped.
     */
    public void onAuthCode(int code) {
        switch (code) {
            case -4:
                dispatchResult(-4);
                return;
            case -3:
                dispatchResult(-3);
                return;
            case 0:
                dispatchResult(0);
                return;
            case 1:
                dispatchResult(1);
                return;
            default:
                return;
        }
    }

    public void beginAuth() {
        synchronized (this.stateMachine) {
            this.stateMachine.startAuth();
        }
    }

    private void dispatchResult(int code) {
        if (code == 0 || code == 1 || code == -4 || code == -3) {
            // Setting the certificate state calls back into this object. Code 0 reaches
            // AuthListeners via onCertSuccess, codes 1 and -3 re-enter requestAuth with types 6
            // and 3, and -4 has no effect here.
            synchronized (this.certManager) {
                this.certManager.onResultCode(code);
            }
        }
    }

    public void onHeadUpdated(RspHead head) {
    }

    @Override // com.tencent.assistant.protocol.auth.RequestCallback
    public void onRequestFinished(int requestId, int errorCode, List<RequestResult> responseList) {
        if (errorCode == 0 && responseList != null && responseList.size() > 0) {
            RequestResult item = responseList.get(0);
            if (item.response != null) {
                if (item.response instanceof AuthRsp) {
                    if (((AuthRsp) item.response).ret == 0) {
                        synchronized (this.stateMachine) {
                            LogUtil.debug("auth", "handleRequestFinish onProtocoRequestFinish");
                            this.stateMachine.onSuccess(errorCode, 0);
                        }
                        return;
                    }
                } else if ((item.response instanceof InitializeRsp) && ((InitializeRsp) item.response).ret == 0) {
                    synchronized (this.stateMachine) {
                        this.stateMachine.onSuccess(errorCode, 0);
                    }
                    return;
                }
            }
        }
        synchronized (this.stateMachine) {
            LogUtil.debug("auth", "handleRequestFinish errorCode = " + errorCode);
            boolean isInitRequest = false;
            if (responseList != null && responseList.size() > 0) {
                RequestResult item = responseList.get(0);
                if (item.request != null) {
                    // A failed initialize request is recorded as temporary, so it counts toward
                    // the temporary tally and is never held back by the back-off window.
                    isInitRequest = item.request instanceof InitializeReq;
                }
            }
            // Error codes -3 and -4 cause no transition here, so the machine keeps the state it
            // was in.
            if (errorCode != -3 && errorCode != -4) {
                this.stateMachine.onFailure(errorCode, -9999, isInitRequest);
            }
        }
    }

    @Override // com.tencent.assistant.protocol.auth.CertificateListener
    public void onCertSuccess() {
        notifyAuthStart();
    }

    @Override // com.tencent.assistant.protocol.auth.CertificateListener
    public void onCertExpired() {
        requestAuth((byte) 3);
    }

    @Override // com.tencent.assistant.protocol.auth.CertificateListener
    public void onCertNearTimeout() {
        requestAuth((byte) 6);
    }

    @Override // com.tencent.assistant.protocol.auth.CertificateListener
    public void onCertInvalid() {
    }

    @Override // com.tencent.assistant.protocol.auth.TagAdapter
    public void onCertCleared() {
    }

    @Override // com.tencent.assistant.protocol.auth.TagAdapter
    public void onAuthCheck(int failCount, boolean inBackoff, int resultCode, boolean temporary) {
        if (failCount >= 2 || inBackoff) {
            notifyResult(resultCode);
        } else {
            if (temporary) {
                requestAuth((byte) 5);
            } else {
                requestAuth((byte) 4);
            }
        }
    }
}
