package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.AppNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game lists the server's header codes open: featured, latest, new-game test ranking, compilations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameListScreensTest {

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

    private boolean shows(String text) {
        return Screens.shows(driver, text);
    }

    @Test
    public void firstReleasesListTheNewGamesNewestFirst() {
        open("新游首发", "10");
        assertTrue(driver.current() instanceof GameTopActivity);
        assertTrue(shows("咖啡店物语"));
        assertEquals("新游首发", ((android.widget.TextView) Screens.onTop(driver, "title_layout_backtv")).getText().toString());
        ListView list = (ListView) Screens.onTop(driver, "app_common_load_listview");
        // 8 new games, newest first, after the pull header
        assertEquals("咖啡店物语", Screens.title(list, 1));
        assertEquals("狂野飙车", Screens.title(list, 8));
    }

    @Test
    public void topicListsShowTheGamesOfTheirTopicType() {
        open("专题", "13");
        assertTrue(shows("狂野飙车"));
        assertTrue(Screens.onTop(driver, "九州仙途") == null);

        driver.pick("app_common_load_listview", 1);
        assertTrue(driver.current() instanceof AppContentPagerActivity);
        assertEquals("1017", driver.current().getIntent().getStringExtra("appId"));
    }

    @Test
    public void latestRankingListsAllGamesNewestFirstAndPagesToTheEnd() {
        open("最新榜", "19");
        assertTrue(driver.current() instanceof LatestRankActivity);
        assertTrue(shows("咖啡店物语"));
        ListView list = (ListView) Screens.onTop(driver, "pullRefreshList");
        // 24 games, 10 a page: past the third page the footer tells the end, and no page is asked again
        for (int i = 0; i < 4; i++) {
            driver.scroll("pullRefreshList");
        }
        assertEquals("没有更多了", ((android.widget.TextView) Screens.onTop(driver, "footer_hint_text")).getText().toString());
        assertEquals(24, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void newGameRankingShowsTheBannerHeaderAndTheGamesInTest() {
        open("新游开测", "3");
        assertTrue(driver.current() instanceof NewGameRankActivity);
        assertTrue(shows("漂移之王"));
        assertTrue(Screens.onTop(driver, "本周开测新游 5 款") != null);
        assertTrue(Screens.onTop(driver, "home_ad_gallery") != null);
    }

    @Test
    public void compilationShowsItsTitleDescriptionAndGames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompilationsContentActivity.class)
                .putExtra("compilationsID", "503");
        driver.start(intent);
        assertTrue(shows("速度与激情"));
        assertTrue(Screens.onTop(driver, "赛车与空战，肾上腺素拉满。") != null);
        assertTrue(Screens.onTop(driver, "漂移之王") != null);
    }

    @Test
    public void tagListShowsTheTagsGames() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), TagGameActivity.class)
                .putExtra("tag_id", "72").putExtra("tagname", "棋牌"));
        assertTrue(shows("欢乐斗地主"));
        assertTrue(Screens.onTop(driver, "象棋大师") != null);
        assertTrue(Screens.onTop(driver, "卡牌英雄") == null);
    }

    @Test
    public void boxOpensTheBoxGames() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class)
                .putExtra("title", "宝盒").putExtra("class", "box"));
        driver.tap("box_more");
        assertTrue(driver.current() instanceof BoxGameActivity);
        assertTrue(shows("魔域传说"));
        assertTrue(Screens.onTop(driver, "迷宫大师") != null);
    }

    @Test
    public void gameGateFinishesWithItsExtras() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), GamegateActivity.class)
                .putExtra("pkg", "com.vqsgame.g1001").putExtra("path", "/sdcard/none.apk"));
        assertTrue(driver.takeLog().contains("[app left the screen]"));
    }
}
