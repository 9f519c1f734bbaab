/*
 * Singleton that turns protocol requests into NetworkTasks aimed at the environment's current
 * server address and runs them on a shared thread pool. It records each pending caller callback
 * under the request's seq until completion. It is the listener of every task it creates, so
 * completion arrives here on a worker thread. The matching callback is then removed and given the
 * response head first and the full result second.
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.protocol.a.EnvironmentManager;
import com.tencent.assistant.protocol.a.model.ProtocolNetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestDispatcher implements ResponseListener {

    private static RequestDispatcher instance;
    private ProtocolEncoder encoder;
    protected ExecutorService executor;
    /**
     * Keyed by seq. Sending a second request with a seq still pending replaces the first entry, so
     * only the first of those two completions finds a callback.
     */
    protected ConcurrentHashMap<Integer, PendingTask> pendingTasks;

    public synchronized static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    private RequestDispatcher() {
        encoder = new ProtocolEncoder();
        // At most 20 requests run at once; further ones wait in the pool's queue, and that wait
        // counts in each task's start time.
        executor = Executors.newFixedThreadPool(20);
        pendingTasks = new ConcurrentHashMap<Integer, PendingTask>();
    }
    
    public int sendRequest(int seq, Request req, ResponseCallback callback) {
        return sendRequest(seq, req, callback, CodecFactory.getDefault());
    }

    /**
     * Returns the seq that was passed in on success. It returns -1 when the request is null or no
     * server info is available, and in that case no callback is ever made.
     */
    public int sendRequest(int seq, Request req, ResponseCallback listener, DataCodec codec) {

        int serial = -1;

        if (req != null) {
            NetworkTask task = createTask(seq, req, codec);

            if (task != null) {
                PendingTask pendingTask = new PendingTask();
                pendingTask.callback = listener;
                pendingTask.task = task;

                // The entry is stored before the task is submitted, so even a task that finishes
                // at once finds its callback in onFinish.
                pendingTasks.put(task.getSeq(), pendingTask);
                try {
                    serial = task.getSeq();
                } finally {
                    executor.submit(task);
                }
            }
        }
        
        return serial;
    }    

    private NetworkTask createTask(int seq, Request request, DataCodec codec) {
        NetworkTask task = null;

        ProtocolNetInfo serverInfo = EnvironmentManager.getInstance()
                .getNetInfo();
        if (serverInfo == null) {
            return task;
        }
        
        task = new NetworkTask(new HttpStack(), serverInfo.serverAddress, seq);
        String host = android.net.Uri.parse(serverInfo.serverAddress).getHost();
        task.setNetInfo(serverInfo.netInfo);
        task.setRequest(request); 
        task.setListener(this);
        task.setCodec(codec);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Host", host);
        
        // 接口域名透传到服务器
        headers.put("X-Online-Host", host);
        headers.put("x-tx-host", host);
        
        task.setHeaders(headers);
        return task;
    }

    @Override
    public void onFinish(int seq, int errorCode, Request request, RspHead head,
            Response rsp, long requestStartTime) {
        // Removing the entry before calling back means each stored callback fires at most once.
        // Both callback methods run on the pool thread that ran the task.
        PendingTask task = pendingTasks.remove(seq);
        if (task != null) {

            // 对业务进行回调之前先做一次公共的回调
            ResponseCallback listener = task.callback;
            listener.onRspHead(head, requestStartTime);            
            listener.onResponse(seq, errorCode, request, rsp);
        }
    }
}
