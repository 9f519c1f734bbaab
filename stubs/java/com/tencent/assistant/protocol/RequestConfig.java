/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the app's SDK id as a number (0 when it is not one).
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.SdkGlobal;

public class RequestConfig {
    public static int getAppId() {
        try {
            return Integer.parseInt(SdkGlobal.getAppId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
