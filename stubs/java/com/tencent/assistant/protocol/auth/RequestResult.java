/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): one struct of a
 * request, its answer (null when none came) and its code.
 */
package com.tencent.assistant.protocol.auth;

import com.qq.taf.jce.JceStruct;

public class RequestResult {
    public JceStruct request;
    public JceStruct response;
    public int resultCode;
}
