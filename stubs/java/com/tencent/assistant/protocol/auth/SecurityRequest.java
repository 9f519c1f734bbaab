/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): a request as
 * RequestManager keeps it until it is answered.
 */
package com.tencent.assistant.protocol.auth;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.RequestFuture;

import java.util.ArrayList;
import java.util.List;

public class SecurityRequest {
    public int requestId;
    public List<JceStruct> requests;
    public RequestCallback callback;
    public RequestFuture future;
    public long startTime;
    public boolean isAuthRequest;
    public int retryCount;
    public List<Integer> cmdIds = new ArrayList<>();
}
