/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the outcome of packing or unpacking: an error code (0 = ok) and the
 * struct.
 */
package com.tencent.assistant.protocol;

public class ProtocolResult {
    public int errorCode;
    public Object data;
}
