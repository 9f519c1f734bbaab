package com.norrifen.modifysbapp.util;

import android.os.Handler;

/**
 * Posts a message to a handler, with or without an object.
 */
public class HandlerUtils {

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
