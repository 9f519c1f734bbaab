package com.norrifen.modifysbapp.util;

import android.content.Context;

import com.norrifen.modifysbapp.activity.InstallActivity;

/**
 * 卸载应用：已 Root 时用 pm uninstall 静默卸载，否则交给系统的卸载界面。
 */
public class AppUninstallUtils {

    /**
     * 静默卸载，返回 1 表示成功；未 Root 或卸载失败返回 0，调用方随后改用 uninstall
     */
    public static int silentUninstall(Context context, String packageName) {
        if (!RootChecker.isRooted()) {
            return 0;
        }
        try {
            String output = RootChecker.execCommand(new String[]{"su", "-c", "pm uninstall " + packageName}, "/");
            return output.contains("Success") ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 打开系统卸载确认框（ACTION_DELETE）
     */
    public static void uninstall(Context context, String packageName) {
        InstallActivity.uninstallPackage(context, packageName);
    }
}
