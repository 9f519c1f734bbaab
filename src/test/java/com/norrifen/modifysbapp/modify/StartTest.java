package com.norrifen.modifysbapp.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;
import com.tencent.assistant.supersdk.impl.APISDKImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The start: splash, settings, then the main screen with its login, update check and four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    @Test
    public void splashOpensTheMainScreenWhichLogsInOffersTheUpdateShowsFourTabsAndBackTwiceLeaves() {
        driver.launch();
        assertTrue(driver.settleUntil(() -> driver.current() instanceof ActivityModify));
        // the application started the app-store SDK; the splash (SplashActivity2) stored the server's settings
        assertSame(RuntimeEnvironment.getApplication(), APISDKImpl.getInstance2().getContext());
        assertEquals(AppConstants.apiHost + "/web/yule", PrefsUtils.getString("yule_url"));
        // the silent device login
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        Users.User user = Users.store().byId(PrefsUtils.getString("uid"));
        assertTrue(!user.device.isEmpty() && user.crc.equals(PrefsUtils.getString("crc")));
        assertTrue(driver.takeLog().contains("[permissions granted]"));
        // the server has a newer release: the update dialog shows its notes
        assertTrue(driver.settleUntil(() -> driver.find("update_content_tv") != null));
        assertTrue(((TextView) driver.find("update_content_tv")).getText().toString().contains("下载更稳定"));
        driver.tap("update_close_iv");
        for (String tab : new String[]{"精选", "新游", "单机", "BT游戏"}) {
            assertNotNull(tab, driver.find(tab));
        }

        driver.back();
        assertTrue(driver.takeLog().contains("再按一次退出程序"));
        driver.back();
        assertTrue(driver.takeLog().contains("[app process ended]"));
        assertNull(driver.current());
    }

    @Test
    public void aLeftoverPartialUpdateFileStillOffersTheUpdate() throws Exception {
        File partial = new File(AppConstants.downloadDir, "80103.apk");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[100]);
        driver.launch();
        assertTrue(driver.settleUntil(() -> driver.find("update_content_tv") != null));
    }

    @Test
    public void aValidStoredTokenKeepsTheSession() {
        Users.User user = Users.store().create("玩家");
        PrefsUtils.putString2("uid", user.id);
        PrefsUtils.putString2("token", user.token);
        driver.launch();
        assertTrue(driver.settleUntil(() -> driver.current() instanceof ActivityModify));
        driver.settle(1500);
        assertEquals(user.id, PrefsUtils.getString("uid"));
    }
}
