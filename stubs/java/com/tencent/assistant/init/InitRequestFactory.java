/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the request that starts the SDK: the app's credentials and the
 * device.
 */
package com.tencent.assistant.init;

import com.tencent.assistant.SdkGlobal;
import com.tencent.assistant.protocol.a.DeviceInfo;
import com.tencent.assistant.protocol.a.EnvironmentManager;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;

public class InitRequestFactory {
    public static InitializeReq createInitializeRequest() {
        InitializeReq request = new InitializeReq();
        request.appId = SdkGlobal.getAppId();
        request.appKey = SdkGlobal.getAppKey();
        DeviceInfo device = EnvironmentManager.getInstance().getDeviceInfo();
        if (device != null) {
            request.model = device.model;
            request.sdkInt = device.sdkInt;
        }
        return request;
    }
}
