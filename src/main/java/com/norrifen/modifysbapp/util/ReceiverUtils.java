/*
 * Registers broadcast receivers for a list of actions at very high priority and unregisters them.
 */
package com.norrifen.modifysbapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 描述: 基于广播接收器的封装工具类
 */

public class ReceiverUtils {
    /** 注册广播 */
    public static void registerWithFilter(Context context, BroadcastReceiver receiver, IntentFilter filter, String... actions) {
        // The actions go into the caller's own filter, which is changed in place and raised to
        // Integer.MAX_VALUE priority before registering.
        for (String action : actions) {
            filter.addAction(action);
        }
        //优先级
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(receiver, filter);
    }

    /** 为广播绑定特定action(支持多个action) */
    public static void registerActions(Context context, BroadcastReceiver receiver, String... actions) {
        // With no actions nothing is registered; the priority sits two below registerWithFilter's,
        // so for ordered broadcasts receivers registered there come first.
        if (actions == null || actions.length <= 0) return;
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        intentFilter.setPriority(Integer.MAX_VALUE - 2);
        context.registerReceiver(receiver, intentFilter);
    }


    /** 注销广播 */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        // A null receiver is skipped; one that is not registered still makes the platform throw
        // IllegalArgumentException.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
