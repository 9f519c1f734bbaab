package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reviews, the news of a game, and an article with its game and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleScreensTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    private boolean shows(String text) {
        return Screens.shows(driver, text);
    }

    @Test
    public void reviewOpensItsArticleWithTheGameToDownload() {
        AppNavigator.handleTypeClick(RuntimeEnvironment.getApplication(), "评测", "9");
        driver.settle(1000);
        assertTrue(driver.current() instanceof PingceActivity);
        assertTrue(shows("开心农场评测：悠闲时光"));

        driver.tap("image_item");
        assertTrue(driver.current() instanceof InformationAvticity);
        assertEquals("713", driver.current().getIntent().getStringExtra("newsId"));
        assertTrue(shows("开心农场"));
        WebView page = (WebView) Screens.onTop(driver, "webView");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news/page?id=713"));
        assertNotNull(Screens.onTop(driver, "down_app"));
    }

    @Test
    public void anArticlesGameInstalledAtAnOlderVersionOffersItsUpdate() {
        driver.installPackage("com.vqsgame.g1022", "开心农场", 1 << 20, "1.0");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), InformationAvticity.class).putExtra("newsId", "713"));
        assertTrue(shows("开心农场"));
        assertEquals("更新", ((TextView) Screens.onTop(driver, "down_buttonh_tv")).getText().toString());
    }

    @Test
    public void newsOfAGameListsItsArticlesAndNoneShowsTheEmptyLayout() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), InformationAllActivity.class).putExtra("appId", "1001"));
        assertTrue(shows("九州仙途仙盟攻略"));
        assertNotNull(Screens.onTop(driver, "九州仙途入门指南"));
        driver.back();

        driver.start(new Intent(RuntimeEnvironment.getApplication(), InformationAllActivity.class).putExtra("appId", "1002"));
        assertTrue(shows("暂无数据"));
    }

    @Test
    public void sharingAnArticleEarnsCoinsOnce() {
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), InformationAvticity.class).putExtra("newsId", "703"));
        assertTrue(shows("拳皇对决"));
        driver.takeLog();
        driver.tap("title_layout_share_iv");
        driver.tap("share_to_qq");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("分享成功金币+")));
        driver.tap("title_layout_share_iv");
        driver.tap("share_to_weixin");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("[toast] 分享成功\n")));
    }
}
