/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): turns a list of structs into one Request (keyed by command id: 0
 * AuthReq, 1 StatReportReq, 2 InitializeReq, 3 GetConfigReq, 4 DataReq) and the Response back into
 * one result per struct.
 */
package com.tencent.assistant.protocol.auth;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.SdkGlobal;
import com.tencent.assistant.protocol.a.EnvironmentManager;
import com.tencent.assistant.protocol.a.model.HeaderInfo;
import com.tencent.assistant.protocol.ProtocolEncoder;
import com.tencent.assistant.protocol.ProtocolHandler;
import com.tencent.assistant.protocol.RequestFuture;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.DataReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetConfigReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.ReqHead;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq;
import com.tencent.assistant.protocol.scu.cscomm.CsCommManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestConverter {
    private static final List<Class<?>> COMMANDS = Arrays.<Class<?>>asList(
            AuthReq.class, StatReportReq.class, InitializeReq.class, GetConfigReq.class, DataReq.class);
    private static final AtomicInteger nextRequestId = new AtomicInteger(1);

    /** A request id no other request of this process has. */
    public static int newRequestId() {
        return nextRequestId.getAndIncrement();
    }

    public static int getCmdId(JceStruct struct) {
        return COMMANDS.indexOf(struct.getClass());
    }

    /** Null for a missing or empty list. */
    public static Request buildRequest(int requestId, List<JceStruct> structs) {
        if (structs == null || structs.isEmpty()) {
            return null;
        }
        Request request = new Request();
        request.head = new ReqHead();
        request.head.requestId = requestId;
        request.head.appId = SdkGlobal.getAppId();
        request.head.ticket = CsCommManager.getAuthTicket();
        HeaderInfo info = EnvironmentManager.getInstance().getHeaderInfo();
        if (info != null) {
            request.head.appVersion = info.appVersion;
            request.head.deviceId = info.deviceId;
            request.head.channelId = info.channelId;
            request.head.userId = info.userId;
        }
        for (JceStruct struct : structs) {
            request.mpReq.put(getCmdId(struct), ProtocolEncoder.toJson(struct));
        }
        return request;
    }

    /**
     * One result per request struct: its answer and code. With errorCode 0 a struct the response
     * does not answer gets -861; otherwise every struct gets errorCode.
     */
    public static List<RequestResult> parseResponse(int errorCode, List<JceStruct> requests, Response response, RequestFuture future) {
        List<RequestResult> results = new ArrayList<>();
        if (requests == null) {
            return results;
        }
        RequestFuture reader = future != null ? future : ProtocolHandler.getDefault();
        for (JceStruct request : requests) {
            RequestResult result = new RequestResult();
            result.request = request;
            result.resultCode = errorCode;
            String json = response == null || response.mpRsp == null ? null : response.mpRsp.get(getCmdId(request));
            if (errorCode == 0) {
                result.response = json == null ? null : reader.parseResponse(request, json);
                if (result.response == null) {
                    result.resultCode = -861;
                }
            }
            results.add(result);
        }
        return results;
    }
}
