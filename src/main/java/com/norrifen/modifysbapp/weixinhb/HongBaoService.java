package com.norrifen.modifysbapp.weixinhb;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.PendingIntent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信抢红包的辅助功能服务（配置见 res/xml/phone_accessibility）：
 * 通知栏出现“[微信红包]”时按设置响铃（sound）并打开该聊天（jump）；
 * 聊天窗口里点最新的“领取红包”，拆红包窗口里点“開”，看完详情返回聊天。
 */
public class HongBaoService extends AccessibilityService {

    static final String RED_PACKET_TEXT = "[微信红包]";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            onNotification(event);
        } else {
            onWindow(event);
        }
    }

    private void onNotification(AccessibilityEvent event) {
        if (!String.valueOf(event.getText()).contains(RED_PACKET_TEXT)) {
            return;
        }
        if (HongBaoProvider.isOn(this, "sound")) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (HongBaoProvider.isOn(this, "jump") && event.getParcelableData() instanceof Notification) {
            PendingIntent chat = ((Notification) event.getParcelableData()).contentIntent;
            try {
                if (chat != null) {
                    chat.send();
                }
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private void onWindow(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        String window = String.valueOf(event.getClassName());
        if (window.contains("LuckyMoneyDetailUI")) {
            performGlobalAction(GLOBAL_ACTION_BACK);
            return;
        }
        List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
        findByText(root, window.contains("LuckyMoney") ? "開" : "领取红包", found);
        if (!found.isEmpty()) {
            // 最新的一个在最下面
            AccessibilityNodeInfo node = found.get(found.size() - 1);
            while (node != null && !node.isClickable()) {
                node = node.getParent();
            }
            if (node != null) {
                node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
    }

    private static void findByText(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
        if (node.getText() != null && node.getText().toString().contains(text)) {
            found.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                findByText(child, text, found);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
