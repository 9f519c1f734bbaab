package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Data;
import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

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

    /** What another client does on the server: a form POST to /index.php?m=apiNew&c=C&a=A. */
    private static JSONObject call(String route, String... params) throws Exception {
        String[] ca = route.split("/");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.apiHost + "/index.php?m=apiNew&c=" + ca[0] + "&a=" + ca[1]).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return JSON.parseObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void theMessageDotShowsOnceSomeoneRepliedToMe() throws Exception {
        AppDriver driver = open();
        assertTrue(driver.settleUntil(() -> PrefsUtils.getString("uid").length() > 0));
        assertNull(driver.find("main_title_head_news_red_point_iv"));
        someoneRepliesToANewPostOfMine("今天的新版本真好玩，推荐大家试试");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(driver.settleUntil(() -> driver.find("main_title_head_news_red_point_iv") != null));
    }

    @Test
    public void theMessageDotShowsForAPhoneLoginKeptFromBefore() throws Exception {
        AppDriver driver = open();
        TestSupport.logIn(driver, "13900000003", "daxiong2026");
        someoneRepliesToANewPostOfMine("大熊的新帖");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(driver.settleUntil(() -> driver.find("main_title_head_news_red_point_iv") != null));
    }

    /** The signed-in user posts this, and another user replies to it on the server. */
    private static void someoneRepliesToANewPostOfMine(String content) throws Exception {
        String me = PrefsUtils.getString("uid");
        call("card/cardPost", "userid", me, "crc", PrefsUtils.getString("crc"), "content", content);
        String post = call("card/myCard", "userid", me).getJSONArray("data").getJSONObject(0).getString("id");
        Users.User other = Users.store().create("路人");
        call("card/cardReply", "userid", other.id, "crc", other.crc, "commentid", post, "content", "同感");
    }

    @Test
    public void aTokenTheServerRefusesLeadsToADeviceLogin() {
        TestSupport.startServer();
        PrefsUtils.putString2("uid", "99999");
        PrefsUtils.putString2("token", "expired");
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(driver.settleUntil(() -> PrefsUtils.getString("token").isEmpty()));
        assertNotNull(Users.store().byId(PrefsUtils.getString("uid")));
    }
}
