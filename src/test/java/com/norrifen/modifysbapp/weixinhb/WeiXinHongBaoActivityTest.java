package com.norrifen.modifysbapp.weixinhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeiXinHongBaoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheServiceAfterAShareAndKeepsItsSettingsAcrossARestart() {
        AppDriver driver = new AppDriver();
        open(driver);
        driver.tap("imageView_begin");
        driver.tap("weixin_1");
        driver.tap("found_main_honorTv");
        // once shared, the guide comes without another share
        driver.tap("imageView_begin");
        assertNull(driver.find("weixin_1"));
        driver.tap("found_main_honorTv");
        assertTrue(driver.takeLog().contains("act=android.settings.ACCESSIBILITY_SETTINGS"));
        // the user switches the service on in the system's settings
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + HongBaoService.class.getName());
        driver.back();
        open(driver);
        assertTrue(((CheckBox) driver.find("imageView2")).isChecked());
        driver.tap("sy_iv");
        driver.tap("jump_cb");

        driver.back();
        open(driver);
        assertFalse(((CheckBox) driver.find("jump_cb")).isChecked());
        assertEquals(R.drawable.sy2, shadowOf(((ImageView) driver.find("sy_iv")).getDrawable()).getCreatedFromResId());
        driver.tap("imageView_begin");
        assertTrue(driver.takeLog().contains("服务已开启"));
        // with jump off, the service leaves WeChat's notification alone
        Robolectric.setupService(HongBaoService.class).onAccessibilityEvent(redPacketNotification());
        driver.settle(300);
        assertFalse(driver.takeLog().contains("weixin://chat"));
    }

    @Test
    public void grabsARedPacketFromWeChatsNotificationAndWindows() {
        AppDriver driver = new AppDriver();
        HongBaoService service = Robolectric.setupService(HongBaoService.class);
        service.onAccessibilityEvent(redPacketNotification());
        driver.settle(300);
        assertTrue(driver.takeLog().contains("weixin://chat"));

        AccessibilityNodeInfo message = node("领取红包", true);
        service.onAccessibilityEvent(window(service, "com.tencent.mm.ui.LauncherUI", message));
        assertTrue(shadowOf(message).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        AccessibilityNodeInfo open = node("開", true);
        service.onAccessibilityEvent(window(service, "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyReceiveUI", open));
        assertTrue(shadowOf(open).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        service.onAccessibilityEvent(window(service, "com.tencent.mm.plugin.luckymoney.ui.LuckyMoneyDetailUI", node("0.66元", false)));
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    private void open(AppDriver driver) {
        driver.start(new Intent(app, WeiXinHongBaoActivity.class));
        driver.takeLog();
    }

    private AccessibilityEvent redPacketNotification() {
        Notification notification = new Notification();
        notification.contentIntent = PendingIntent.getActivity(app, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://chat")), PendingIntent.FLAG_IMMUTABLE);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.tencent.mm");
        event.getText().add("张三: [微信红包]恭喜发财，大吉大利");
        event.setParcelableData(notification);
        return event;
    }

    private static AccessibilityNodeInfo node(String text, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(clickable);
        return node;
    }

    /** WeChat's window of this class holding the node, as the service then sees it. */
    private static AccessibilityEvent window(HongBaoService service, String className, AccessibilityNodeInfo child) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(child);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.tencent.mm");
        event.setClassName(className);
        return event;
    }
}
