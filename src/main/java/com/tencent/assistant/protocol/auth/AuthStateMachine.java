/*
 * Tracks an authentication attempt through the none, authing, success and fail states. It records
 * the times of the last success and failure and keeps separate counts of temporary and normal
 * failures. Transitions run under this object's monitor, the same one AuthManager locks. Entering
 * success resets both counts and calls onCertCleared on listeners. Entering fail raises the
 * matching count and calls onAuthCheck, which may start a new attempt before the transition
 * returns.
 */
package com.tencent.assistant.protocol.auth;

import com.tencent.assistant.protocol.a.EnvironmentManager;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AuthStateMachine {
    /**
     * Set to -1 until the first failure, so at start the back-off window has already passed.
     */
    private long lastFailTime;
    /**
     * Set to -1 until the first success, which keeps isSuccessValid false until then.
     */
    private long lastSuccessTime;
    private ConcurrentLinkedQueue<WeakReference<TagAdapter>> listeners;
    private int normalFailCount;
    private ReferenceQueue<TagAdapter> refQueue;
    private int resultCode;
    private AuthState state;
    private int subCode;
    private int tempFailCount;

    private enum AuthState {
        STATE_NONE,
        STATE_AUTHING,
        STATE_SUCCESS,
        STATE_FAIL;

        public static AuthState[] copyValues() {
            return values().clone();
        }
    }

    private class FailureRecord {
        int code;
        int subCode;
        boolean temporary;

        public FailureRecord(int code, int subCode, boolean temporary) {
            this.code = code;
            this.subCode = subCode;
            this.temporary = temporary;
        }
    }

    public AuthStateMachine() {
        this.state = AuthState.STATE_NONE;
        this.normalFailCount = 0;
        this.tempFailCount = 0;
        this.lastSuccessTime = -1L;
        this.lastFailTime = -1L;
        this.resultCode = -9999;
        this.subCode = -9999;
        this.refQueue = new ReferenceQueue<>();
        this.listeners = new ConcurrentLinkedQueue<>();
    }

    public void addListener(TagAdapter listener) {
        if (listener == null) {
            return;
        }
        // The weak references added below are registered with this queue, so cleared entries
        // are purged here. The notify loops also skip them through their null check.
        Reference<? extends TagAdapter> ref = this.refQueue.poll();
        while (ref != null) {
            this.listeners.remove(ref);
            ref = this.refQueue.poll();
        }
        Iterator<WeakReference<TagAdapter>> it = this.listeners.iterator();
        while (it.hasNext()) {
            TagAdapter li = it.next().get();
            if (listener == li) {
                return;
            }
        }
        this.listeners.add(new WeakReference<>(listener, this.refQueue));
    }

    public void transition(AuthState newState, FailureRecord failureRecord) {
        synchronized (this) {
            switch (newState) {
                case STATE_NONE:
                    enterNone();
                    break;
                case STATE_AUTHING:
                    enterAuthing();
                    break;
                case STATE_SUCCESS:
                    enterSuccess();
                    break;
                case STATE_FAIL:
                    enterFail(failureRecord);
                    break;
            }
        }
    }

    private void enterNone() {
        if (this.state != AuthState.STATE_NONE) {
            this.state = AuthState.STATE_NONE;
        }
    }

    private void enterAuthing() {
        if (this.state != AuthState.STATE_AUTHING) {
            this.state = AuthState.STATE_AUTHING;
        }
    }

    /**
     * The counts are reset and listeners notified only when entering from another state, but
     * lastSuccessTime is refreshed on every call.
     */
    private void enterSuccess() {
        if (this.state != AuthState.STATE_SUCCESS) {
            this.state = AuthState.STATE_SUCCESS;
            this.normalFailCount = 0;
            this.tempFailCount = 0;
            notifySuccess();
        }
        this.lastSuccessTime = System.currentTimeMillis();
    }

    /**
     * Listeners run before lastFailTime is updated, so the isInBackoff value they receive uses the
     * previous failure time. A listener that starts a new attempt moves the state to AUTHING
     * before this method returns, which lets the next failure be counted again.
     */
    private void enterFail(FailureRecord failureRecord) {
        if (this.state != AuthState.STATE_FAIL) {
            this.state = AuthState.STATE_FAIL;
            if (failureRecord.temporary) {
                this.tempFailCount++;
                notifyFailure(this.tempFailCount, failureRecord);
            } else {
                this.normalFailCount++;
                notifyFailure(this.normalFailCount, failureRecord);
            }
        }
        this.lastFailTime = System.currentTimeMillis();
    }

    public boolean isAuthing() {
        return this.state == AuthState.STATE_AUTHING;
    }

    /**
     * True while less than the heartbeat interval has passed since the last success. Example: with
     * 3,600,000 ms, a success at 0 is still valid at 1,000,000.
     */
    public boolean isSuccessValid() {
        return System.currentTimeMillis() - this.lastSuccessTime < EnvironmentManager.getInstance().getHeartbeatInterval();
    }

    /**
     * True only for a non-temporary check, in the FAIL state, within getTimeout ms of the last
     * failure. Example: with 60,000 ms, a failure at 100,000 holds requests back until 160,000.
     */
    public boolean isInBackoff(boolean temporary) {
        return (temporary || this.state != AuthState.STATE_FAIL || System.currentTimeMillis() - this.lastFailTime >= EnvironmentManager.getInstance().getTimeout()) ? false : true;
    }

    public void startAuth() {
        transition(AuthState.STATE_AUTHING, null);
    }

    public void onSuccess(int resultCode, int subCode) {
        this.resultCode = resultCode;
        this.subCode = subCode;
        transition(AuthState.STATE_SUCCESS, null);
    }

    /**
     * The temporary flag decides which failure count is raised and whether back-off can apply.
     */
    public void onFailure(int code, int subCode, boolean temporary) {
        this.subCode = subCode;
        this.resultCode = code;
        FailureRecord record = new FailureRecord(code, subCode, temporary);
        transition(AuthState.STATE_FAIL, record);
    }

    private void notifySuccess() {
        Iterator<WeakReference<TagAdapter>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<TagAdapter> l = it.next();
            TagAdapter li = l.get();
            if (li != null) {
                li.onCertCleared();
            }
        }
    }

    /**
     * failCount is the running count for this failure's kind, for example 2 on the second normal
     * failure since the last success.
     */
    private void notifyFailure(int failCount, FailureRecord record) {
        Iterator<WeakReference<TagAdapter>> it = this.listeners.iterator();
        while (it.hasNext()) {
            WeakReference<TagAdapter> l = it.next();
            TagAdapter li = l.get();
            if (li != null) {
                li.onAuthCheck(failCount, isInBackoff(record.temporary), record.code, record.temporary);
            }
        }
    }
}
