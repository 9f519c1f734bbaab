package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.LoadActivity;
import com.norrifen.modifysbapp.activity.WinActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortcutHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myGamesShortcutOpensTheFloatingGamesWindow() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.installPackage("com.ex.game", "示例游戏", 1 << 20);
        AppInfo2 game = new AppInfo2();
        game.setPkgName("com.ex.game");
        ShortcutHelper.createGroupIcon(Collections.singletonList(game), app);

        Intent shortcut = lastShortcut();
        assertEquals("我的游戏", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        driver.start((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertTrue(driver.current() instanceof WinActivity);
    }

    @Test
    public void aGamesShortcutOpensItsGateOnceAdded() {
        AppDriver driver = new AppDriver();
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        ShortcutImageUtils.addShortcut(app, icon, "1001", AppConstants.apiHost + "/store/icon?pkg=com.ex.star", "星际远征", "com.ex.star", true);
        Intent shortcut = lastShortcut();
        assertEquals("星际远征", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        driver.start((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertTrue(driver.current() instanceof LoadActivity);
        assertEquals("com.ex.star", driver.current().getIntent().getStringExtra("pkg"));
        assertEquals("1001", driver.current().getIntent().getStringExtra("appid"));

        // added once: a second request is not sent to the launcher
        int sent = shadowOf(app).getBroadcastIntents().size();
        ShortcutImageUtils.addShortcut(app, icon, "1001", AppConstants.apiHost + "/store/icon?pkg=com.ex.star", "星际远征", "com.ex.star", true);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    private Intent lastShortcut() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", last.getAction());
        return last;
    }
}
