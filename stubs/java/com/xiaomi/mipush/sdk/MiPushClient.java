/*
 * Stand-in for Xiaomi push's MiPushClient (an outside push service that no registry serves).
 * A plain stand-in: registering, pausing, resuming, alias and topic calls are accepted; no push
 * ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void resumePush(Context context, String category) {
    }

    public static void pausePush(Context context, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }
}
