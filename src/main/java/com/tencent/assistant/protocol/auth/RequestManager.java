/*
 * Routes protocol requests around authentication. Before the client is certified, requests are
 * parked in a PriorityRequestQueue. When AuthManager reports that auth has started they are
 * resent, and when it reports a result they are finished with that code. Sent requests are tracked
 * in pendingRequests by id, and onResponse picks retry, requeue, resend or finish. Every path ends
 * in finishRequest, which parses the reply, feeds auth results to AuthManager and calls the
 * caller's callback.
 */
package com.tencent.assistant.protocol.auth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.SdkGlobal;
import com.tencent.assistant.protocol.RequestDispatcher;
import com.tencent.assistant.protocol.RequestFuture;
import com.tencent.assistant.protocol.RequestTypeHelper;
import com.tencent.assistant.protocol.ResponseCallback;
import com.tencent.assistant.protocol.a.EnvironmentManager;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RequestManager implements ResponseCallback, AuthListener, PriorityRequestQueue.TimeoutListener {
    private static RequestManager instance = null;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * Requests in flight or parked, keyed by request id. onResponse looks up and removes the entry
     * by seq, so a reply with no entry is dropped.
     */
    private ConcurrentHashMap<Integer, SecurityRequest> pendingRequests;
    private RequestChecker requestChecker;
    /**
     * Requests parked until auth starts or ends. Its monitor is held by onAuthResult, onAuthStart,
     * pollAndFinish and the queue's own timeout sweep.
     */
    private PriorityRequestQueue waitingQueue;

    private RequestManager() {
        this.pendingRequests = new ConcurrentHashMap<>();
        this.requestChecker = new RequestChecker();
        this.waitingQueue = new PriorityRequestQueue();
        // The queue's sweep reports expired requests through onRequestsTimeout, and AuthManager
        // drives onAuthStart and onAuthResult.
        this.waitingQueue.setListener(this);
        AuthManager.getInstance().addListener(this);
    }

    /**
     * Creates the single instance on the first call, under the class lock.
     */
    public static synchronized RequestManager getInstance() {
        RequestManager requestManager;
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager();
            }
            requestManager = instance;
        }
        return requestManager;
    }

    /**
     * Returns 1 if sent, -1 if sending failed, or 0 if queued. The request goes out at once when
     * already certified or when any struct in the list is auth-exempt.
     */
    public int sendRequest(int requestId, List<JceStruct> list, RequestCallback responseCallback, RequestFuture securityRequestFuture) {
        if (AuthManager.getInstance().isCertified() || containsAuthExempt(list)) {
            return sendRequestWithType(requestId, list, responseCallback, securityRequestFuture, (byte) 1);
        }
        // Requests wait in the queue until authentication has finished
        SecurityRequest securityRequest = createRequest(requestId, list, responseCallback, RequestConverter.buildRequest(requestId, list), securityRequestFuture);
        // The queued request is also put in pendingRequests. The startTime set by createRequest is
        // what the queue's timeout sweep measures.
        this.pendingRequests.put(Integer.valueOf(requestId), securityRequest);
        this.waitingQueue.enqueue(securityRequest, (byte) 2);
        return 0;
    }

    /**
     * Returns true as soon as one struct is exempt; a null or empty list is never exempt.
     */
    private boolean containsAuthExempt(List<JceStruct> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (RequestTypeHelper.isAuthExempt(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    public int sendRequestWithType(int requestId, List<JceStruct> request, RequestCallback callback, RequestFuture future, byte method) {
        Request req = RequestConverter.buildRequest(requestId, request);
        SecurityRequest securityRequest = createRequest(requestId, request, callback, req, future);
        // Stored before sending so that onResponse, which removes the entry by seq, finds it even
        // if the reply comes back at once.
        this.pendingRequests.put(Integer.valueOf(requestId), securityRequest);
        // In debug mode the start time is taken again after building, and each struct's command id
        // is recorded.
        if (SdkGlobal.isDebugMode()) {
            securityRequest.startTime = System.currentTimeMillis();
            for (JceStruct struct : request) {
                securityRequest.cmdIds.add(Integer.valueOf(RequestConverter.getCmdId(struct)));
            }
        }
        return send(securityRequest, req, method);
    }

    /**
     * Returns -1 for a null argument, or when the dispatcher returns -1, and then drops the
     * pending entry; otherwise returns 1. Replies come back through this object's onResponse.
     */
    private int send(SecurityRequest jceSecurity, Request request, int method) {
        int result;
        if (jceSecurity == null || request == null) {
            result = -1;
        } else if (RequestDispatcher.getInstance().sendRequest(jceSecurity.requestId, request, this) != -1) {
            result = 1;
        } else {
            this.pendingRequests.remove(Integer.valueOf(jceSecurity.requestId));
            result = -1;
        }
        return result;
    }

    private SecurityRequest createRequest(int requestId, List<JceStruct> request, RequestCallback callback, Request req, RequestFuture future) {
        SecurityRequest jceSecurity = new SecurityRequest();
        jceSecurity.callback = callback;
        jceSecurity.requests = request;
        jceSecurity.future = future;
        jceSecurity.requestId = requestId;
        jceSecurity.startTime = System.currentTimeMillis();
        // A request counts as an auth request only when it has a head and a request map, and the
        // map holds key 0 or 2. For example, keys {2, 7} mark it, while keys {5} or a null head do
        // not.
        if (!(req == null || req.head == null || req.mpReq == null || (!req.mpReq.containsKey(Integer.valueOf(0)) && !req.mpReq.containsKey(Integer.valueOf(2))))) {
            jceSecurity.isAuthRequest = true;
        }
        return jceSecurity;
    }

    @Override
    public void onResponse(int seq, int errorCode, Request request, Response response) {
        // Removing first means a duplicate or late reply for the same seq finds nothing. Any path
        // that keeps the request alive must put it back or queue it.
        SecurityRequest jceSecurity = this.pendingRequests.remove(Integer.valueOf(seq));
        if (jceSecurity != null) {
            RspHead rspHead = response != null ? response.head : null;
            boolean authFailed = rspHead != null ? rspHead.ret == -3 : false;
            boolean retryError = errorCode == -1018;
            // Only non-auth requests retry, and only once: retryCount must be below 1 and the age
            // in whole seconds below the timeout. For example, a first -1018 sets retryCount to 1
            // and queues the request; a second -1018 fails the check and reaches finishRequest.
            if ((authFailed || retryError) && !jceSecurity.isAuthRequest) {
                int retryCount = jceSecurity.retryCount;
                int elapsedSeconds = (int) ((System.currentTimeMillis() - jceSecurity.startTime) / 1000);
                if (retryCount < 1 && elapsedSeconds < EnvironmentManager.getInstance().getRequestTimeout()) {
                    jceSecurity.retryCount = retryCount + 1;
                    // Put the request back to wait for authentication
                    if (!this.requestChecker.check(jceSecurity.requests)) {
                        this.waitingQueue.enqueue(jceSecurity, (byte) 2);
                        return;
                    }
                    // A -3 auth failure that passes the checker is not queued; it falls through to
                    // the -1019 check and then to finishRequest.
                    if (retryError) {
                        this.waitingQueue.enqueue(jceSecurity, (byte) 2);
                        return;
                    }
                }
            }
            // For -1019, resends at once while auth is in progress, else queues. Only a failed
            // resend continues to finishRequest.
            if (errorCode == -1019 && !jceSecurity.isAuthRequest) {
                if (AuthManager.getInstance().isAuthenticating()) {
                    // Re-registered because it was removed above; send removes it again if the
                    // dispatcher fails.
                    this.pendingRequests.put(Integer.valueOf(jceSecurity.requestId), jceSecurity);
                    if (send(jceSecurity, request, (byte) 5) == 1) {
                        return;
                    }
                } else {
                    this.waitingQueue.enqueue(jceSecurity, (byte) 2);
                    return;
                }
            }
            finishRequest(errorCode, jceSecurity, response);
        }
    }

    /**
     * Parses the reply into per-struct results. The response is null when finishing from the queue
     * or a timeout. Reports auth results to AuthManager, turns an all-failed success into -841 and
     * calls the caller's callback.
     */
    private void finishRequest(int errorCode, SecurityRequest jceSecurity, Response response) {
        RequestCallback responseCallback = jceSecurity.callback;
        List<RequestResult> results = RequestConverter.parseResponse(errorCode, jceSecurity.requests, response, jceSecurity.future);
        RspHead rspHead = response != null ? response.head : null;
        if (jceSecurity.isAuthRequest && results != null && results.size() >= 1) {
            // The first auth or initialize result goes to the auth manager
            for (RequestResult result : results) {
                // Only the first AuthReq or InitializeReq result is reported. An AuthReq result is
                // then taken out of the list the caller gets, while an InitializeReq result stays
                // in it.
                if (!(result.request instanceof AuthReq) && !(result.request instanceof InitializeReq)) {
                    continue;
                }
                if (result.request instanceof AuthReq) {
                    results.remove(result);
                }
                List<RequestResult> authResults = new ArrayList<>(1);
                authResults.add(result);
                AuthManager.getInstance().onHeadUpdated(rspHead);
                LogUtil.debug("auth", "handleRequestFinish onProtocoRequestFinish");
                AuthManager.getInstance().onRequestFinished(jceSecurity.requestId, errorCode, authResults);
                // Leaving the loop right after the removal keeps the iterator from moving on over
                // the changed list.
                break;
            }
        }
        if (errorCode == 0) {
            // Without a single successful result the whole request counts as failed
            boolean allFailed = true;
            if (results != null && results.size() > 0) {
                for (int j = 0; j < results.size(); j++) {
                    if (results.get(j).resultCode == 0) {
                        allFailed = false;
                        break;
                    }
                }
            }
            // For example, result codes [-2, -5], an empty list or null results give -841, while
            // [-2, 0] keeps 0.
            if (allFailed) {
                errorCode = -841;
            }
        }
        if (responseCallback != null) {
            responseCallback.onRequestFinished(jceSecurity.requestId, errorCode, results);
        }
    }

    @Override
    public void onRspHead(RspHead rspHead, long requestStartTime) {
        if (rspHead != null) {
            LogUtil.debug("auth", "haed.ret = " + rspHead.ret + " csState = " + rspHead.csTicketState);
            if (rspHead.ret == 0) {
                EnvironmentManager.getInstance().onRspHeadUpdated(rspHead, requestStartTime);
                AuthManager.getInstance().onAuthCode(rspHead.csTicketState);
            } else if (rspHead.ret == -3) {
                AuthManager.getInstance().onAuthCode(-3);
            } else if (rspHead.ret == -4) {
                AuthManager.getInstance().onAuthCode(-4);
            }
        }
    }

    @Override
    public void onAuthResult(int code) {
        synchronized (this.waitingQueue) {
            while (this.waitingQueue.size() > 0) {
                SecurityRequest request = this.waitingQueue.remove();
                if (request != null) {
                    finishRequest(code, request, null);
                }
            }
        }
    }

    @Override
    public void onAuthStart() {
        synchronized (this.waitingQueue) {
            while (this.waitingQueue.size() > 0) {
                SecurityRequest request = this.waitingQueue.remove();
                if (request != null) {
                    this.pendingRequests.put(Integer.valueOf(request.requestId), request);
                    send(request, RequestConverter.buildRequest(request.requestId, request.requests), (byte) 3);
                }
            }
        }
    }

    @Override
    public void onRequestsTimeout(List<SecurityRequest> secList) {
        if (secList != null && secList.size() > 0) {
            for (SecurityRequest request : secList) {
                finishRequest(-875, request, null);
            }
        }
    }

    /**
     * Starts the worker thread on first use. If the thread yields no looper, it is stopped and
     * cleared so a later call tries again. Each call posts one RequestTimeoutTask after interval
     * milliseconds, which finishes at most one queued request.
     */
    public void startTimeoutTimer(long interval) {
        if (this.handlerThread == null) {
            this.handlerThread = new HandlerThread("ProtocolSecurityManager");
            this.handlerThread.start();
            Looper looper = this.handlerThread.getLooper();
            if (looper != null) {
                this.handler = new Handler(looper);
            }
            if (this.handler == null) {
                this.handlerThread.stop();
                this.handlerThread = null;
            }
        }
        if (this.handler != null) {
            this.handler.postDelayed(new RequestTimeoutTask(this), interval);
        }
    }

    /**
     * Finishes the head of the queue under its monitor; an empty queue does nothing.
     */
    void pollAndFinish(int code) {
        synchronized (this.waitingQueue) {
            SecurityRequest request = this.waitingQueue.poll();
            if (request != null) {
                finishRequest(code, request, null);
            }
        }
    }
}
