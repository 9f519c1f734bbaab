/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the default reader of answers, by the struct each request struct is
 * answered with.
 */
package com.tencent.assistant.protocol;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.AuthRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.DataReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.DataRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetConfigReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetConfigRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportRsp;

import java.util.HashMap;
import java.util.Map;

public class ProtocolHandler implements RequestFuture {
    private static final ProtocolHandler DEFAULT = new ProtocolHandler();
    private static final Map<Class<?>, Class<? extends JceStruct>> ANSWERS = new HashMap<>();

    static {
        ANSWERS.put(AuthReq.class, AuthRsp.class);
        ANSWERS.put(StatReportReq.class, StatReportRsp.class);
        ANSWERS.put(InitializeReq.class, InitializeRsp.class);
        ANSWERS.put(GetConfigReq.class, GetConfigRsp.class);
        ANSWERS.put(DataReq.class, DataRsp.class);
    }

    public static ProtocolHandler getDefault() {
        return DEFAULT;
    }

    /** Null when the request has no answer type or the JSON can't be read. */
    @Override
    public JceStruct parseResponse(JceStruct request, String json) {
        Class<? extends JceStruct> type = ANSWERS.get(request.getClass());
        if (type == null) {
            return null;
        }
        try {
            return ProtocolEncoder.fromJson(json, type);
        } catch (RuntimeException e) {
            ProtocolLog.log("ProtocolHandler", "unreadable answer to " + request.getClass().getSimpleName() + ": " + e);
            return null;
        }
    }
}
