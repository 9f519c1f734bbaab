/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): sends data requests (DataReq) through RequestManager, so they wait
 * for the SDK's certificate, and hands each answer to the listener on the main thread.
 */
package com.tencent.assistant.engine;

import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.engine.callback.DataResultCallback;
import com.tencent.assistant.protocol.ProtocolHandler;
import com.tencent.assistant.protocol.auth.RequestConverter;
import com.tencent.assistant.protocol.auth.RequestCallback;
import com.tencent.assistant.protocol.auth.RequestManager;
import com.tencent.assistant.protocol.auth.RequestResult;
import com.tencent.assistant.protocol.jce.SuperAppSDK.DataReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.DataRsp;

import java.util.Collections;
import java.util.List;

public class DataEngine implements RequestCallback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DataResultCallback listener;

    public void setListener(DataResultCallback listener) {
        this.listener = listener;
    }

    /** Returns the request's sequence number. */
    public int request(int reqType, String param) {
        DataReq dataReq = new DataReq();
        dataReq.reqType = reqType;
        dataReq.param = param;
        int seq = RequestConverter.newRequestId();
        RequestManager.getInstance().sendRequest(seq, Collections.<JceStruct>singletonList(dataReq), this, ProtocolHandler.getDefault());
        return seq;
    }

    /** A failed request answers its error code and no JSON; an answered one its own result. */
    @Override
    public void onRequestFinished(final int requestId, int errorCode, List<RequestResult> results) {
        if (results == null || results.isEmpty()) {
            return;
        }
        RequestResult result = results.get(0);
        final int reqType = ((DataReq) result.request).reqType;
        DataRsp rsp = result.response instanceof DataRsp ? (DataRsp) result.response : null;
        final int ret = errorCode != 0 ? errorCode : (rsp == null ? result.resultCode : rsp.ret);
        final String json = rsp == null ? null : rsp.data;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(requestId, ret, reqType, json);
                }
            }
        });
    }
}
