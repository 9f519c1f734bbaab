package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.stubserver.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older main screen: its top bar, first-login dialogs, Back, and review mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /** Opens the screen on a device the server has not seen. */
    private static AppDriver open() {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "main" + System.nanoTime());
        AppDriver driver = new AppDriver();
        driver.start(new Intent(app, MainActivity.class));
        return driver;
    }

    private static String text(AppDriver driver, String id) {
        return String.valueOf(((TextView) driver.find(id)).getText());
    }

    @Test
    public void aNewDeviceGetsCoinsAndTheInviteGift() {
        AppDriver driver = open();
        assertTrue(driver.settleUntil(() -> driver.find("invite_gift_use_btn") != null));
        assertTrue(driver.takeLog().contains("首次登陆金币+50"));
        driver.tap("invite_gift_use_btn");
        assertEquals("vqs_kefu", text(driver, "des_wx_tv"));
    }

    @Test
    public void theHotWordsRotateAndOpenSearch() {
        AppDriver driver = open();
        assertTrue(driver.settleUntil(() -> text(driver, "main_title_head_searchtitle_tv").contains("王城攻防")));
        assertTrue(driver.settleUntil(() -> !text(driver, "main_title_head_searchtitle_tv").contains("王城攻防")));
        String shown = text(driver, "main_title_head_searchtitle_tv");
        driver.tap("main_title_head_search_layout");
        assertTrue(driver.current() instanceof SearchActivity2);
        assertTrue(shown.contains(driver.current().getIntent().getStringExtra("searchHintName")));
    }

    @Test
    public void backShowsTheExitPageAndStays() {
        AppDriver driver = open();
        driver.settle(2000);
        for (int i = 0; i < 5 && driver.find("web_dialog_webview") == null; i++) {
            driver.back();
        }
        assertNotNull(driver.find("web_dialog_webview"));
        assertTrue(driver.current() instanceof MainActivity);
        assertFalse(driver.current().isFinishing());
    }

    @Test
    public void reviewModeFromTheServerShowsTheFourReviewTabs() {
        TestSupport.startServer();
        Data.file("shell").getJSONObject("systemInfo").put("shenghe", "1");
        try {
            AppDriver driver = new AppDriver();
            driver.launch();
            driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            ViewPager pager = (ViewPager) driver.find("main_viewpager");
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals("视频", pager.getAdapter().getPageTitle(2));
            assertTrue(driver.tap("视频"));
            assertTrue(driver.settleUntil(() -> driver.find("九州仙途 新版本实机演示") != null));
        } finally {
            Data.file("shell").getJSONObject("systemInfo").put("shenghe", "0");
        }
    }
}
