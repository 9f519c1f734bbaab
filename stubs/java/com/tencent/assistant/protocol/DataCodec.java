/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): undoes the transport encoding of a response body.
 */
package com.tencent.assistant.protocol;

import java.io.IOException;

public interface DataCodec {
    byte[] decode(byte[] data) throws IOException;
}
