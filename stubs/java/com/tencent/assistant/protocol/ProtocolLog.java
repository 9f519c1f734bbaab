/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the protocol's log.
 */
package com.tencent.assistant.protocol;

import com.tencent.assistant.util.LogUtil;

public class ProtocolLog {
    public static void log(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
