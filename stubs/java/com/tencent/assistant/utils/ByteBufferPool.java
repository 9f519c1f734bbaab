/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): a small pool of byte
 * buffers for reading responses, so each read need not allocate its buffers anew.
 */
package com.tencent.assistant.utils;

import java.util.ArrayList;
import java.util.List;

public class ByteBufferPool {
    private static final int MAX_POOLED = 8;
    private static final ByteBufferPool INSTANCE = new ByteBufferPool();
    private final List<byte[]> buffers = new ArrayList<>();

    public static ByteBufferPool getInstance() {
        return INSTANCE;
    }

    /** A buffer of at least size bytes. */
    public synchronized byte[] obtain(int size) {
        for (int i = 0; i < buffers.size(); i++) {
            if (buffers.get(i).length >= size) {
                return buffers.remove(i);
            }
        }
        return new byte[size];
    }

    /** Hands a buffer back for later obtain calls. */
    public synchronized void recycle(byte[] buffer) {
        if (buffer != null && buffers.size() < MAX_POOLED) {
            buffers.add(buffer);
        }
    }
}
