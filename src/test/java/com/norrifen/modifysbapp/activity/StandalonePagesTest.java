package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.stubserver.CommunityEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Screens nothing in the app opens, started as the system (a shortcut, another app) would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StandalonePagesTest {

    private static AppDriver start(Class<?> screen, String... extras) {
        TestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        AppDriver driver = new AppDriver();
        driver.start(intent);
        return driver;
    }

    private static String text(AppDriver driver, String id) {
        return String.valueOf(((TextView) driver.find(id)).getText());
    }

    @Test
    public void theBtPageListsTheServersBtGamesUnderItsPicture() {
        AppDriver driver = start(AbnormalActivity.class);
        ListView list = (ListView) driver.find("pull_refresh_list_selet");
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null));
        assertEquals(8, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(text(driver, "bt_title_Tv").startsWith("变态版游戏"));
    }

    @Test
    public void theSafeRunPageShowsItIsEmpty() {
        AppDriver driver = start(VertualActivity.class);
        assertNotNull(driver.find("安全运行"));
        assertTrue(driver.find("load_data_error_layout").isShown());
    }

    @Test
    public void theTextPageShowsItsData() {
        AppDriver driver = start(Main2Activity.class, "data", "来自推送的内容");
        assertEquals("来自推送的内容", text(driver, "tv"));
    }

    @Test
    public void theGameGateShowsItsPictureCountsDownAndOpensTheGame() throws Exception {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.installPackage("com.vqsgame.g1013", "王城攻防", 1 << 20);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class).putExtra("pkg", "com.vqsgame.g1013")
                .putExtra("appid", "1013").putExtra("pic_open", AppConstants.apiHost + "/store/icon?pkg=com.vqsgame.g1013&w=360&h=640"));
        assertTrue(text(driver, "open_ad_canel").matches("[1-5]s 跳过"));
        driver.back();
        assertTrue(driver.current() instanceof LoadActivity);
        assertTrue(driver.settleUntil(() -> ((ImageView) driver.find("bag_iv")).getDrawable() != null));
        StringBuilder log = new StringBuilder();
        assertTrue(driver.settleUntil(() -> log.append(driver.takeLog()).indexOf("com.vqsgame.g1013/.MainActivity") >= 0));
        assertNull(driver.current());

        // not installed: 跳过 hands the downloaded apk to the installer
        driver.putFile("VQS/down/1014.apk", 2048);
        AppDriver gate = start(LoadActivity.class, "pkg", "com.vqsgame.g1014", "appid", "1014");
        gate.tap("open_ad_canel");
        assertTrue(gate.takeLog().contains("application/vnd.android.package-archive"));
        assertNull(gate.current());
    }

    @Test
    public void theGamesPanelShowsInstalledGamesAndRecommendsOthers() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.vqsgame.g1017";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "狂野飙车";
        shadowOf(app.getPackageManager()).installPackage(game);
        AppDriver driver = start(WinActivity.class);
        GridView recommended = (GridView) driver.find("down_gridview");
        assertTrue(driver.settleUntil(() -> recommended.getAdapter() != null));
        assertEquals(4, recommended.getAdapter().getCount());
        GridView games = (GridView) driver.find("download_gridview");
        // the installed game, the two last recommendations, this app
        assertEquals(4, games.getAdapter().getCount());
        assertNotNull(driver.find("狂野飙车"));
        driver.tap("wanyouxi");
        assertTrue(driver.current() instanceof MainActivity);
    }

    @Test
    public void anInstalledGameInTheGamesPanelOpensIt() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.installPackage("com.vqsgame.g1017", "狂野飙车", 1 << 20);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), WinActivity.class));
        GridView games = (GridView) driver.find("download_gridview");
        assertTrue(driver.settleUntil(() -> games.getAdapter() != null));
        // the first icon on the screen: the installed game's, first in its grid
        driver.tap("app_icon");
        assertTrue(driver.takeLog().contains("[outside] Intent { act=android.intent.action.MAIN "
                + "cat=[android.intent.category.LAUNCHER] flg=0x10000000 pkg=com.vqsgame.g1017 cmp=com.vqsgame.g1017/"));
    }

    @Test
    public void aPostsVideoShowsOncePreparedAndItsScreenClosesAtItsEnd() {
        String post = CommunityEndpoints.posts(p -> p.content.equals("今天终于打过了第三章的BOSS！")).get(0).id;
        AppDriver driver = start(PostsDetailActivity.class, "postid", post);
        assertTrue(driver.settleUntil(() -> driver.find("activity_plays") != null && driver.find("activity_plays").isShown()));
        driver.tap("activity_plays");
        assertTrue(driver.current() instanceof ShowMovileActivity);
        View loading = driver.current().findViewById(R.id.show_webview);
        assertTrue(driver.settleUntil(() -> loading.getVisibility() == View.GONE));
        assertTrue(driver.current() instanceof ShowMovileActivity);
        assertTrue(driver.settleUntil(() -> driver.current() instanceof PostsDetailActivity));
    }
}
