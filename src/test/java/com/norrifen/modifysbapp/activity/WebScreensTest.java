package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.MyVpnService;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web screens the tabs and the router open, host-started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebScreensTest {

    private AppDriver driver;
    private String log = "";

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
        Users.User user = Users.store().create("玩家");
        PrefsUtils.putString2("uid", user.id);
        PrefsUtils.putString2("crc", user.crc);
    }

    private Intent screen(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Whether the screen's web view loaded this page of the server. */
    private boolean loaded(String page) {
        return driver.settleUntil(() -> (log += driver.takeLog()).contains("[page] 200 " + AppConstants.apiHost + page));
    }

    @Test
    public void gameSharePageShowsTheGameBarAndAboutOpensTheHomepage() {
        driver.start(screen(MyWebViewActivity.class).putExtra("type", "1").putExtra("gameid", "1001"));
        assertTrue(loaded("/web/gameShare?uid=" + PrefsUtils.getString("uid")));
        assertTrue(driver.settleUntil(() -> driver.find("九州仙途") != null));
        assertNull(driver.find("load_data_error_layout"));

        driver.start(screen(AboutActivity.class));
        // the service QQ number from the server
        assertTrue(driver.settleUntil(() -> driver.find("800012345") != null));
        driver.tap("relative_add");
        assertTrue(driver.current() instanceof MyWebViewActivity);
        assertTrue(loaded("/web/home"));
    }

    @Test
    public void gameSharePageSharesToWeChatAndCopiesItsLink() {
        driver.start(screen(MyWebViewActivity.class).putExtra("type", "1").putExtra("gameid", "1001"));
        assertTrue(loaded("/web/gameShare?uid=" + PrefsUtils.getString("uid")));
        String link = AppConstants.apiHost + "/web/game?id=1001&from=" + PrefsUtils.getString("uid");
        // the page's buttons: 微信, then 复制链接
        assertTrue(driver.js("activity", "share", "2", "九州仙途", "仙侠世界", link, AppConstants.apiHost + "/icon.png"));
        String shared = driver.takeLog();
        assertTrue(shared.contains("android.intent.extra.TITLE=WEIXIN"));
        assertTrue(shared.contains("android.intent.extra.SUBJECT=九州仙途, android.intent.extra.TEXT=仙侠世界\n" + link));
        assertTrue(driver.js("activity", "Copy", link));
        assertTrue(driver.takeLog().contains("[toast] 复制成功：" + link));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theExitDialogsExitEndsTheAppAndItsVpn() {
        driver.start(screen(MainActivity.class));
        // Back closes the main screen's pop-ups, then the main screen asks with its web dialog
        for (int i = 0; i < 6 && driver.find("web_dialog_webview") == null; i++) {
            driver.back();
        }
        assertTrue(loaded("/web/exit?type=1"));
        assertTrue(driver.js("out", "outApp"));
        assertTrue(driver.takeLog().contains("[app process ended]"));
        assertNull(driver.current());
        assertEquals(MyVpnService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void webGamesHubShowsBannerPicturesAndHotGamesAndTheGameCentreLoads() {
        PositionInfo info = new PositionInfo();
        info.setPageType("home");
        driver.start(screen(WebGameActivity.class).putExtra("info", info));
        assertTrue(driver.settleUntil(() -> driver.find("王城攻防") != null));
        assertNotNull(driver.find("网游"));
        // the pictures open what their codes name: 6 the open-server list
        driver.tap("imgLeft");
        assertTrue(driver.current() instanceof OpenServiceActivity);

        String uid = PrefsUtils.getString("uid");
        driver.start(screen(SDKWebViewActivity.class).putExtra("url", AppConstants.apiHost
                + "/index.php/cps/index/index/uid/" + uid + "/channel/149/sign/" + HashUtils.md5Hex("SIGN_PREFIX" + uid + "SIGN_SALT")));
        assertTrue(loaded("/index.php/cps/index/index/uid/" + uid));
        assertEquals(View.GONE, driver.current().findViewById(R.id.load_data_error_layout).getVisibility());
        // the same page on the home entry's game centre screen
        log = "";
        driver.start(screen(H5Activity.class));
        assertTrue(loaded("/index.php/cps/index/index/uid/" + uid));
    }

    @Test
    public void videoShowsTheLoadingPageAndRulesShowTheirTitle() {
        driver.start(screen(ShowMovileActivity.class).putExtra("url", AppConstants.apiHost + "/web/video.mp4").putExtra("sptype", "1"));
        assertTrue(loaded("/web/loading"));
        driver.tap("show_movie_backIb");
        assertNull(driver.current());

        driver.start(screen(RuleActivity.class));
        assertEquals("任务指引", ((TextView) driver.find("title_layout_backtv")).getText().toString());
        driver.tap("title_layout_back");
        assertNull(driver.current());
    }
}
