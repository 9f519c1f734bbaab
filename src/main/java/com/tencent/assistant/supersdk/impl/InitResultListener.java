/*
 * Handles InitEngine's result for APISDKImpl. On 0 it starts the SDK modules and then marks
 * INITED; otherwise it resets to UNINIT so that handleInitState can start again. In both cases it
 * forwards the code to the callback.
 */
package com.tencent.assistant.supersdk.impl;

import com.tencent.assistant.engine.callback.InitResultCallback;

class InitResultListener implements InitResultCallback {
    final APISDKImpl sdk;

    InitResultListener(APISDKImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onInitResult(int requestId, int resultCode) {
        if (resultCode == 0) {
            this.sdk.initModules();
            this.sdk.setState(APISDKImpl.InitState.INITED);
        } else {
            this.sdk.setState(APISDKImpl.InitState.UNINIT);
        }
        if (this.sdk.initCallback != null) {
            this.sdk.initCallback.onInitFinished(resultCode);
        }
    }
}
