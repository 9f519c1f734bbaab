package com.norrifen.modifysbapp.weixinhb;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * 抢红包的辅助功能（无障碍）服务是否已在系统设置里打开。
 */
public class AccessibilityUtils {

    /**
     * 本应用的辅助功能服务已开启时返回 true：系统正在运行它，或设置里的已开启服务列表中有它
     */
    public static boolean isServiceEnabled(Context context) {
        // 服务的 id 为 "包名/类名"
        String prefix = context.getPackageName() + "/";
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null) {
            List<AccessibilityServiceInfo> running = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (running != null) {
                for (AccessibilityServiceInfo info : running) {
                    if (info.getId() != null && info.getId().startsWith(prefix)) {
                        return true;
                    }
                }
            }
        }
        ContentResolver resolver = context.getContentResolver();
        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(services)) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            while (splitter.hasNext()) {
                if (splitter.next().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
