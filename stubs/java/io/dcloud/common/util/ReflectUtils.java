/*
 * Stand-in for DCloud's ReflectUtils (H5 app runtime, not served by any registry): the running
 * Application, read from Android's ActivityThread by reflection.
 */
package io.dcloud.common.util;

import android.content.Context;

public class ReflectUtils {

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
