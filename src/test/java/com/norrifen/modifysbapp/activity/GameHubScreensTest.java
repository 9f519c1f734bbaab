package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.AppNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The single-player, web, crack/BT and open-server hubs the header codes open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameHubScreensTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    private void open(String title, String type) {
        AppNavigator.handleTypeClick(RuntimeEnvironment.getApplication(), title, type);
        driver.settle(1000);
    }

    private boolean onPage(String pagerId, String text) {
        return driver.settleUntil(() -> Screens.onShownPage(driver, pagerId, text) != null);
    }

    @Test
    public void singleGamesShowHotAndNewTabsAndTheBannersWrapAroundCopyOpensItsGame() {
        open("单机", "17");
        assertTrue(driver.current() instanceof SingleGameActivity);
        assertTrue(onPage("viewPager", "pullRefreshList"));
        ListView hot = (ListView) Screens.onShownPage(driver, "viewPager", "pullRefreshList");
        assertTrue(driver.settleUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2));

        ViewPager banner = (ViewPager) Screens.onTop(driver, "bannerViewpager");
        ((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof AppContentPagerActivity);
        driver.back();

        driver.tap("imgLeft");
        assertTrue(driver.current() instanceof BigSingleGameActivity);
        ListView big = (ListView) Screens.onTop(driver, "pullRefreshList");
        assertTrue(driver.settleUntil(() -> big.getAdapter() != null && big.getAdapter().getCount() > 2));
    }

    @Test
    public void webGamesListTheWebGames() {
        open("网游", "16");
        assertTrue(driver.current() instanceof WebGameActivity);
        assertTrue(onPage("viewPager", "pullRefreshList"));
        ListView hot = (ListView) Screens.onShownPage(driver, "viewPager", "pullRefreshList");
        assertTrue(driver.settleUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2));
    }

    @Test
    public void crackGamesHaveATabPerCategoryAndListThatCategorysCrackGames() {
        open("破解游戏", "4");
        assertTrue(driver.current() instanceof PojieContentActivity);
        assertTrue(Screens.shows(driver, "赛车竞速"));
        driver.tap("赛车竞速");
        assertTrue(onPage("cat_content_viewpager", "漂移之王"));
    }

    @Test
    public void openServerScheduleListsTheServersOpening() {
        open("开服表", "6");
        assertTrue(driver.current() instanceof OpenServiceActivity);
        assertTrue(onPage("open_service_viewpager", "pull_refresh_list"));
        ListView list = (ListView) Screens.onShownPage(driver, "open_service_viewpager", "pull_refresh_list");
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
    }
}
