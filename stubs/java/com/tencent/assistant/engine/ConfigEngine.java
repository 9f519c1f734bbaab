/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): fetches the SDK's configuration from the server and keeps it: the
 * code map (10000 = allowed data request types) and the emulator checks.
 */
package com.tencent.assistant.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.ConfigManager;
import com.tencent.assistant.protocol.ProtocolHandler;
import com.tencent.assistant.protocol.auth.RequestConverter;
import com.tencent.assistant.protocol.auth.RequestCallback;
import com.tencent.assistant.protocol.auth.RequestManager;
import com.tencent.assistant.protocol.auth.RequestResult;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetConfigReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetConfigRsp;

import java.util.Collections;
import java.util.List;

public class ConfigEngine implements RequestCallback {
    private static final ConfigEngine INSTANCE = new ConfigEngine();

    public static ConfigEngine getInstance() {
        return INSTANCE;
    }

    public void start() {
        RequestManager.getInstance().sendRequest(RequestConverter.newRequestId(),
                Collections.<JceStruct>singletonList(new GetConfigReq()), this, ProtocolHandler.getDefault());
    }

    /** A failed fetch keeps the configuration saved before. */
    @Override
    public void onRequestFinished(int requestId, int errorCode, List<RequestResult> results) {
        if (errorCode != 0 || results == null || results.isEmpty() || !(results.get(0).response instanceof GetConfigRsp)) {
            return;
        }
        GetConfigRsp config = (GetConfigRsp) results.get(0).response;
        if (config.ret != 0) {
            return;
        }
        AppSdkManager.getInstance().setCodeMap(config.codeMap);
        if (config.simulatorInfoConfig != null) {
            ConfigManager.getInstance().saveSimulatorInfoConfig(config.simulatorInfoConfig);
        }
    }
}
