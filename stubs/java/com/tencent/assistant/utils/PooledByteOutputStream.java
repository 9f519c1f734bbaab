/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): a byte output stream
 * whose buffers come from a ByteBufferPool and go back to it as the stream grows.
 */
package com.tencent.assistant.utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PooledByteOutputStream extends ByteArrayOutputStream {
    private final ByteBufferPool pool;

    /** size is the expected length; a negative one (unknown) starts small. */
    public PooledByteOutputStream(ByteBufferPool pool, int size) {
        super(0);
        this.pool = pool;
        this.buf = pool.obtain(Math.max(size, 256));
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        if (count + len > buf.length) {
            byte[] bigger = pool.obtain((count + len) * 2);
            System.arraycopy(buf, 0, bigger, 0, count);
            pool.recycle(buf);
            buf = bigger;
        }
        super.write(b, off, len);
    }

    public synchronized byte[] toBytes() {
        return Arrays.copyOf(buf, count);
    }
}
