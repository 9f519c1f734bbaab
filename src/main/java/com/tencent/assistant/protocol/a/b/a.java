/*
 * Supplies the app context, app id and login state from the SDK's shared singletons and settings,
 * plus fixed timing values that EnvironmentManager converts to milliseconds.
 */
package com.tencent.assistant.protocol.a.b;

import android.content.Context;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.SdkSettings;
import com.tencent.assistant.protocol.RequestConfig;
import com.tencent.assistant.protocol.a.AppEnvironment;

// Loaded by class name from EnvironmentManager.
public class a extends AppEnvironment {
    @Override // com.tencent.assistant.protocol.a.AppEnvironment
    public Context getContext() {
        return AppSdkManager.getInstance().getContext();
    }

    @Override // com.tencent.assistant.protocol.a.AppEnvironment
    public int getAppId() {
        return RequestConfig.getAppId();
    }

    @Override // com.tencent.assistant.protocol.a.AppEnvironment
    public boolean isLoggedIn() {
        return SdkSettings.isLoggedIn();
    }

    @Override // com.tencent.assistant.protocol.a.AppEnvironment
    public void clearLogin() {
        SdkSettings.clearLogin();
    }

    /**
     * EnvironmentManager multiplies this by 1000, so the success validity window is 3,600,000 ms.
     */
    @Override // com.tencent.assistant.protocol.a.AppEnvironment
    public long getCacheSeconds() {
        return 3600L;
    }

    /**
     * EnvironmentManager turns this into a 60,000 ms failure back-off window in getTimeout.
     */
    @Override // com.tencent.assistant.protocol.a.AppEnvironment
    public int getRetryDelaySeconds() {
        return 60;
    }
}
