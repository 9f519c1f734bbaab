/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): reads the answer to one sub-request.
 */
package com.tencent.assistant.protocol;

import com.qq.taf.jce.JceStruct;

public interface RequestFuture {
    JceStruct parseResponse(JceStruct request, String json);
}
