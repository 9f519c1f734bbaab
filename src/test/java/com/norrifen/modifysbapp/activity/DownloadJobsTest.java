package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;

/**
 * Download buttons, the download service, the download manager, updatable apps and my games.
 * My games lists the catalogue games installed on the device (or downloaded before by the same
 * user), each with its download button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String server;
    private AppDriver driver;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        driver = new AppDriver();
        driver.launch();
    }

    /** An installed package with a launcher screen, as Android knows it. */
    private void install(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private void openMyGames() {
        driver.start(new Intent(app, MyGameActivity.class));
    }

    /** The row of my games that shows this game. */
    private View row(String title) {
        ListView list = (ListView) driver.find("pullRefreshList");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txtGameName);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String button(String title) {
        return ((TextView) row(title).findViewById(R.id.home_item_StateTextTv_and_Progress)).getText().toString();
    }

    private void tapButton(String title) {
        row(title).findViewById(R.id.btnDown).performClick();
        driver.settle(1000);
    }

    private void waitForButton(String title, String text) {
        assertTrue(title + " " + text + ", was " + button(title), driver.settleUntil(() -> button(title).equals(text)));
    }

    /** Waits until what left the app (intents to other apps, toasts) holds each of these. */
    private void seen(String... parts) {
        StringBuilder log = new StringBuilder();
        driver.settleUntil(() -> {
            log.append(driver.takeLog());
            for (String part : parts) {
                if (!log.toString().contains(part)) {
                    return false;
                }
            }
            return true;
        });
        for (String part : parts) {
            assertTrue(log + " has no " + part, log.toString().contains(part));
        }
    }

    private String firstButton() {
        return ((TextView) driver.find("home_item_StateTextTv_and_Progress")).getText().toString();
    }

    @Test
    public void tabListButtonDownloadsPausesResumesEndsInTheInstallerAndTheManagerListsIt() {
        driver.tap("update_close_iv");
        driver.tap("新游");
        // the newest game heads the week's new games
        assertNotNull(driver.find("咖啡店物语"));
        driver.tap("btnDown");
        driver.tap("确定");
        assertTrue(((TextView) driver.find("homeAppsss")).getText().toString().endsWith("/256K"));
        // the download service keeps a notification that opens the download manager
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification running = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(AppDownManagerActivity.class.getName(),
                shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());

        driver.tap("btnDown");
        assertTrue(driver.settleUntil(() -> firstButton().equals("继续")));
        assertEquals(DownloadStatus.STOPPED.value(), DownloadManager.findByLabel("1024").getStatevalue());
        driver.tap("btnDown");
        assertTrue(driver.settleUntil(() -> firstButton().equals("安装")));
        assertEquals("256K/256K", ((TextView) driver.find("homeAppsss")).getText().toString());
        seen("act=android.intent.action.VIEW dat=content://com.norrifen.modifysbapp.fileprovider/", "[toast] 下载成功");

        // the game's page leads to the download manager, which lists the download
        driver.tap("查看");
        driver.tap("content_pager_down_layout");
        assertEquals(AppDownManagerActivity.class, driver.current().getClass());
        assertNotNull(driver.find("下载历史"));
        assertNotNull(driver.find("咖啡店物语"));
        assertNull(driver.find("正在加载…"));
        // the icons of its recommendation strip download too
        driver.tap("recommend_item_icon_iv");
        driver.tap("确定");
        seen("act=android.intent.action.VIEW dat=content://com.norrifen.modifysbapp.fileprovider/");

        driver.back();
        driver.back();
        assertEquals("安装", firstButton());
        // the installer puts the catalogue's version: back from it, the button opens the game
        driver.installPackage("com.vqsgame.g1024", "咖啡店物语", 1 << 20, Catalog.game("1024").getString("version"));
        assertEquals("打开", firstButton());
        driver.tap("btnDown");
        seen("pkg=com.vqsgame.g1024");
        driver.removePackage("com.vqsgame.g1024");
        assertEquals("下载", firstButton());
    }

    @Test
    public void aSafeRunGameOpensFromItsLaunchScreen() {
        install("com.vqsgame.g1008", "1.0.0");
        openMyGames();
        tapButton("开心消消乐园");
        driver.tap("确定");
        waitForButton("开心消消乐园", "安装");

        driver.start(new Intent(app, AppDownManagerActivity.class));
        driver.tap("安全运行");
        assertEquals(LoadActivity.class, driver.current().getClass());
        assertTrue(driver.settleUntil(() -> ((ImageView) driver.find("bag_iv")).getDrawable() != null));
        driver.tap("open_ad_canel");
        seen("pkg=com.vqsgame.g1008");
        assertEquals(AppDownManagerActivity.class, driver.current().getClass());
    }

    @Test
    public void managerOpensRestartsAndClearsTheHistory() {
        install("com.vqsgame.g1002", "1.0.0");
        openMyGames();
        tapButton("剑影江湖");
        driver.tap("确定");
        waitForButton("剑影江湖", "安装");
        String saved = DownloadManager.findByLabel("1002").getFileSavePath();

        driver.start(new Intent(app, AppDownManagerActivity.class));
        assertNotNull(driver.find("下载历史"));
        assertNotNull(driver.find("剑影江湖"));
        // the old version is still installed: the manager offers to open it
        driver.takeLog();
        driver.tap("打开");
        assertTrue(driver.takeLog().contains("pkg=com.vqsgame.g1002"));

        // a restart deletes the file and downloads it again
        long first = new File(saved).lastModified();
        driver.tap("下载中");
        driver.tap("重新下载");
        assertTrue(driver.settleUntil(() -> new File(saved).lastModified() > first));

        driver.tap("清空");
        driver.tap("删除");
        assertNotNull(driver.find("暂无数据"));
        assertNull(DownloadManager.findByLabel("1002"));
        assertFalse(new File(saved).exists());
    }

    @Test
    public void stoppedDownloadsResumeWhenTheServiceStartsAgain() {
        install("com.vqsgame.g1003", "1.0.0");
        openMyGames();
        tapButton("魔域传说");
        driver.tap("确定");
        tapButton("魔域传说");
        waitForButton("魔域传说", "继续");

        // the app's process ends; when it starts again, its service resumes what was stopped
        AppDriver restarted = new AppDriver();
        DownloadService.getInstance();
        assertTrue(restarted.settleUntil(() -> DownloadManager.findByLabel("1003").getStatevalue() == DownloadStatus.FINISHED.value()));
    }

    @Test
    public void aSecondDownloadPutsTheServiceBackInTheForeground() {
        install("com.vqsgame.g1002", "1.0.0");
        install("com.vqsgame.g1003", "1.0.0");
        openMyGames();
        tapButton("剑影江湖");
        driver.tap("确定");
        waitForButton("剑影江湖", "安装");
        // nothing left to download: the service leaves the foreground and its notification goes
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));

        // a new download puts it back in the foreground, with the notification of the download manager
        tapButton("魔域传说");
        driver.tap("确定");
        Notification running = shadowOf(nm).getNotification(1);
        assertNotNull("the service is in the foreground again", running);
        assertEquals(AppDownManagerActivity.class.getName(),
                shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
        waitForButton("魔域传说", "安装");
    }

    @Test
    public void brokenFirstAddressFallsBackToTheNext() {
        install("com.vqsgame.g1017", "1.0.0");
        openMyGames();
        tapButton("狂野飙车");
        driver.tap("确定");
        waitForButton("狂野飙车", "安装");
        assertEquals(1, DownloadManager.findByLabel("1017").getDownloadNO());
        seen("[toast] 下载成功");
    }

    @Test
    public void lowSpaceOffersToContinueOrToCleanFirst() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 38400, 38400);
        install("com.vqsgame.g1006", "1.0.0");
        openMyGames();
        tapButton("极速跑酷");
        driver.tap("确定");
        assertNotNull(driver.find("马上清理"));
        driver.tap("继续下载");
        waitForButton("极速跑酷", "安装");
    }

    @Test
    public void tooLittleSpaceOffersToCancelOrToClean() throws Exception {
        AppDriver.cleanerFoldersAsOnADevice();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 12800, 12800);
        install("com.vqsgame.g1006", "1.0.0");
        openMyGames();
        tapButton("极速跑酷");
        driver.tap("确定");
        assertNotNull(driver.find("取消下载"));
        driver.tap("马上清理");
        assertTrue(driver.current() instanceof MobilePhoneCacheClearActivity);
        assertNull(DownloadManager.findByLabel("1006"));
    }

    @Test
    public void vqsPackageIsUnzippedBeforeTheInstaller() {
        install("com.vqsgame.g1016", "1.0.0");
        openMyGames();
        tapButton("雷霆空战");
        driver.tap("确定");
        seen("act=android.intent.action.VIEW dat=content://com.norrifen.modifysbapp.fileprovider/");
        // the installer gets the apk from inside the .vqs zip
        File apk = new File(AppConstants.downloadDir + "/VQS/DOWN/1016.apk");
        assertEquals(262144, apk.length());
    }

    @Test
    public void updatableAppsListsInstalledGamesWithANewerVersion() {
        driver.start(new Intent(app, UpdateAppActivity.class));
        assertNotNull(driver.find("暂无数据"));
        driver.back();

        install("com.vqsgame.g1005", "2.0.0");
        driver.start(new Intent(app, UpdateAppActivity.class));
        assertNotNull(driver.find("拳皇对决"));
        assertNull(driver.find("暂无数据"));
    }

    @Test
    public void myReservationsListTheReservedGames() throws Exception {
        new URL(server + "/index.php?m=apiNew&c=game&a=yuyue&gameid=1021&userid=" + PrefsUtils.getString("uid"))
                .openStream().close();
        driver.start(new Intent(app, MyGameActivity.class).putExtra("my_reserve", "1"));
        assertNotNull(driver.find("象棋大师"));
    }

    @Test
    public void noReservationsIsAnEmptyListNotAFailure() {
        driver.start(new Intent(app, MyGameActivity.class).putExtra("my_reserve", "1"));
        ListView list = (ListView) Screens.onShownPage(driver, "viewPager", "pullRefreshList");
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // the error layout is not shown
        assertNull(Screens.onShownPage(driver, "viewPager", "errorDataLayout"));
    }
}
