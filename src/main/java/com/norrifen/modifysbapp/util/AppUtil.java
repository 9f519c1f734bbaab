package com.norrifen.modifysbapp.util;

import android.app.ActivityManager;
import android.content.Context;

import org.xutils.x;

import java.util.List;

/**
 * Whether an installed app is running, and stopping it.
 */
public class AppUtil {

    public static boolean isAppRunning(String packageName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (packageName.equals(pkg)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Ends the app's background processes, as far as Android lets another app do that. */
    public static void stopApp(String packageName) {
        ActivityManager manager = (ActivityManager) x.app().getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(packageName);
    }
}
