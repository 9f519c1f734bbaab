/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the transport encoding of response bodies: gzip.
 */
package com.tencent.assistant.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class CodecFactory {
    private static final DataCodec GZIP = new DataCodec() {
        @Override
        public byte[] decode(byte[] data) throws IOException {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    };

    public static DataCodec getDefault() {
        return GZIP;
    }
}
