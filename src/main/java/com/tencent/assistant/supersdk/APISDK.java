/*
 * Declares the public SDK operations. getInstance caches the APISDKImpl singleton on the first
 * call. The cache check is not synchronized, but getInstance2 is, and it returns one instance, so
 * racing callers share the same object.
 */
package com.tencent.assistant.supersdk;

import android.content.Context;

import com.tencent.assistant.supersdk.impl.APISDKImpl;

public abstract class APISDK {
    private static APISDK sSdk = null;

    public abstract DataGetterManager dataGetter();

    public abstract void destory();

    public abstract long getServerTime(long localTime);

    public abstract StatisticsManager getStManager();

    public abstract void initSDK(Context context, String appId, String appKey, APIInitCallback apiInitCallback);

    public abstract void initSDKWithDebugMode(Context context, String appId, String appKey, APIInitCallback apiInitCallback);

    public abstract void openLog();

    public static APISDK getInstance() {
        if (sSdk == null) {
            sSdk = APISDKImpl.getInstance2();
        }
        return sSdk;
    }
}
