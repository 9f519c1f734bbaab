/*
 * Holds security requests that wait for authentication, ordered by RequestComparator, and doubles
 * as a Runnable sweeper. Every 15 seconds it removes requests older than the environment timeout
 * and hands them to the listener in one batch.
 */
package com.tencent.assistant.protocol.auth;

import com.tencent.assistant.protocol.a.EnvironmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class PriorityRequestQueue extends PriorityBlockingQueue<SecurityRequest> implements Runnable {
    /**
     * Receives each batch of timed-out requests; RequestManager registers itself here.
     */
    private TimeoutListener listener;

    public interface TimeoutListener {
        void onRequestsTimeout(List<SecurityRequest> list);
    }

    /**
     * Initial capacity is 10, but a PriorityBlockingQueue grows past it.
     */
    public PriorityRequestQueue() {
        super(10, new RequestComparator());
    }

    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            removeTimedOut();
        }
    }

    /**
     * Age is measured in milliseconds from each request's startTime. The scan and removal hold the
     * queue's monitor, the same lock RequestManager's drain loops take, so one request is not both
     * drained and timed out. The listener runs after the lock is released.
     */
    private void removeTimedOut() {
        List<SecurityRequest> timedOut = new ArrayList<>();
        synchronized (this) {
            for (SecurityRequest request : this) {
                if (System.currentTimeMillis() - request.startTime > EnvironmentManager.getInstance().getRequestTimeout()) {
                    timedOut.add(request);
                }
            }
            if (timedOut.size() > 0) {
                removeAll(timedOut);
            }
        }
        if (timedOut.size() > 0 && this.listener != null) {
            this.listener.onRequestsTimeout(timedOut);
        }
    }

    public boolean enqueue(SecurityRequest request, byte priority) {
        return super.add(request);
    }
}
