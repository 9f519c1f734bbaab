package com.norrifen.modifysbapp.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.BigSingleGameActivity;
import com.norrifen.modifysbapp.activity.HomeHanlderActivity;
import com.norrifen.modifysbapp.activity.InformationAvticity;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.stubserver.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The main screen's four tabs, from the start, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    /** The start up to the main screen, the update dialog closed, then the tab tapped. */
    private void open(String tab) {
        driver.launch();
        assertTrue(driver.settleUntil(() -> driver.find("update_close_iv") != null));
        driver.tap("update_close_iv");
        driver.tap(tab);
    }

    private boolean shows(String text) {
        boolean shown = driver.settleUntil(() -> driver.find(text) != null);
        if (!shown) {
            System.out.println("DEBUG " + text + "\n" + driver.describe() + driver.takeLog());
        }
        return shown;
    }

    @Test
    public void recommendedFeedShowsItsBlocksLoadsMorePraisesAndOpensAGame() {
        open("精选");
        assertTrue(shows("热门推荐"));
        // page 1's leading focus block is not shown here
        assertFalse(blocks().contains("焦点图"));
        // swiping on loads the next pages: every block of the feed but the focus, once each
        driver.scroll("app_common_load_listview");
        driver.scroll("app_common_load_listview");
        driver.scroll("app_common_load_listview");
        assertTrue(driver.settleUntil(() -> blocks().size() == 14));
        // and then it ends: no page after the last
        assertEquals("没有更多了", ((TextView) driver.find("footer_hint_text")).getText().toString());
        // the refused page past the end leaves the feed shown
        View list = driver.find("app_common_load_listview");
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.app_common_load_data_error_layout).getVisibility());

        // a praise counts on the server (the row shows it until the list is bound again)
        assertTrue(shows("recommend_item_four_praise_layout"));
        String title = ((TextView) driver.find("recommend_item_four_name_tv")).getText().toString();
        int praises = praises(title);
        driver.tap("recommend_item_four_praise_layout");
        assertTrue(driver.settleUntil(() -> praises(title) == praises + 1));

        assertTrue(driver.scrollTo("app_common_load_listview", "recommend_item_name_tv"));
        String game = ((TextView) driver.find("recommend_item_name_tv")).getText().toString();
        driver.tap(game);
        assertTrue(driver.current() instanceof AppContentPagerActivity);
        assertEquals(Catalog.games(g -> g.getString("title").equals(game)).get(0).getString("id"),
                driver.current().getIntent().getStringExtra("appId"));

        // the hot companies' 查看: the ranking page's companies tab
        driver.back();
        assertTrue(driver.scrollTo("app_common_load_listview", "recommend_commpany_layout"));
        driver.tap("recommend_commpany_layout");
        assertTrue(driver.current() instanceof MainActivity);
        assertTrue(driver.settleUntil(() -> ((ViewPager) driver.find("rankf_viewpager")).getCurrentItem() == 5));
    }

    @Test
    public void theFeedsNewsEntryOpensItsArticle() {
        open("精选");
        assertTrue(shows("热门推荐"));
        driver.scroll("app_common_load_listview");
        assertTrue(driver.scrollTo("app_common_load_listview", "九州仙途新版本上线"));
        // the block's first entry is the article, its picture opens it
        driver.tap("recommend_item_five_pic_iv");
        assertTrue(driver.current() instanceof InformationAvticity);
        assertEquals("701", driver.current().getIntent().getStringExtra("newsId"));
        assertTrue(driver.settleUntil(() -> "九州仙途".equals(((TextView) driver.find("game_title")).getText().toString())));
    }

    /** The praises the server counts for the feed's entry of this game. */
    private static int praises(String title) {
        for (int page = 1; page <= 4; page++) {
            JSONObject feed = JSON.parseObject(fetch(AppConstants.videoPushPath + "&page=" + page));
            for (Object block : feed.getJSONArray("data")) {
                for (Object item : ((JSONObject) block).getJSONArray("position_data")) {
                    if (title.equals(((JSONObject) item).getString("title")) && ((JSONObject) item).containsKey("goods")) {
                        return ((JSONObject) item).getIntValue("goods");
                    }
                }
            }
        }
        return -1;
    }

    private static String fetch(String path) {
        try (Scanner in = new Scanner(new URL(AppConstants.apiHost + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the feed's blocks loaded so far. */
    private List<String> blocks() {
        ListView list = (ListView) driver.find("app_common_load_listview");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PositionDataBean) {
                titles.add(((PositionDataBean) list.getItemAtPosition(i)).getPosition_info().getTitle());
            }
        }
        return titles;
    }

    @Test
    public void feedRetryLoadsAfterAFailedRequest() {
        String server = AppConstants.apiHost;
        AppConstants.apiHost = "http://127.0.0.1:9";
        try {
            driver.launch();
            assertTrue(shows("重新加载"));
        } finally {
            AppConstants.apiHost = server;
        }
        driver.tap("重新加载");
        assertTrue(shows("热门推荐"));
    }

    @Test
    public void newGamesTabShowsChoiceDebutsOpenTestsAndTheHotRanking() {
        open("新游");
        assertTrue(shows("本周新游"));
        driver.tap("新游首发");
        // the debut strip: the best rated new games, a card opens its game
        assertTrue(shows("txtDate"));
        driver.tap("卡牌英雄");
        assertTrue(driver.current() instanceof AppContentPagerActivity);
        driver.back();
        driver.tap("最新首测");
        assertTrue(driver.settleUntil(() -> driver.describe().contains("删档内测")));
        driver.tap("游戏热榜");
        assertTrue(shows("王城攻防"));
    }

    @Test
    public void singleGamesTabShowsHotAndNewestAndItsShortcutsOpenTheBigLists() {
        open("单机");
        // hottest single-player games first; the newest under the other tab
        assertEquals("开心消消乐园", firstTitle());
        driver.tap("最新");
        assertEquals("咖啡店物语", firstTitle());
        driver.tap("imgLeft");
        assertTrue(driver.current() instanceof BigSingleGameActivity);
        assertEquals(2, driver.current().getIntent().getIntExtra("type", 0));
        assertTrue(shows("大型单机"));
        assertTrue(shows("开心消消乐园"));
    }

    @Test
    public void singleGamesPageRetriesAfterAFailedRequest() {
        String server = AppConstants.apiHost;
        AppConstants.apiHost = "http://127.0.0.1:9";
        View cover;
        try {
            driver.start(new Intent(RuntimeEnvironment.getApplication(), HomeHanlderActivity.class));
            // the page's own error layout lies over its body, after the tabs' pages
            ViewGroup body = (ViewGroup) driver.find("headTab").getParent().getParent();
            cover = body.getChildAt(body.getChildCount() - 1);
            assertTrue(driver.settleUntil(() -> cover.findViewById(R.id.load_data_reload_btn).getVisibility() == View.VISIBLE));
        } finally {
            AppConstants.apiHost = server;
        }
        cover.findViewById(R.id.load_data_reload_btn).performClick();
        assertTrue(driver.settleUntil(() -> cover.getVisibility() != View.VISIBLE));
    }

    @Test
    public void btTabListsACategoryAndSortsIt() {
        open("BT游戏");
        assertTrue(shows("王城攻防"));
        // all BT games, hottest first; newest first after 最新
        assertEquals("王城攻防", firstTitle());
        driver.tap("最新");
        assertTrue(driver.settleUntil(() -> "开心农场".equals(firstTitle())));
        // a category's tab lists only its games
        driver.tap("角色扮演");
        assertTrue(driver.settleUntil(() -> "问道长生".equals(firstTitle())));
        assertEquals(2, currentList().getAdapter().getCount() - 2);
    }

    @Test
    public void btTabSortsItsOwnCategoryAfterAnotherScreensTab() {
        open("BT游戏");
        assertTrue(shows("王城攻防"));
        driver.tap("精选");
        assertTrue(shows("recommend_item_two_icon1_iv"));
        driver.tap("recommend_item_two_icon1_iv");
        driver.tap("角色扮演");
        assertTrue(shows("问道长生"));
        driver.back();
        driver.tap("BT游戏");
        driver.tap("最热");
        driver.settle(1000);
        assertEquals("王城攻防", firstTitle());
    }

    /** The title of the first game in the list of the page the (innermost) pager shows now. */
    private String firstTitle() {
        driver.settleUntil(() -> currentList() != null && currentList().getCount() > 3);
        ListView list = currentList();
        return ((AppInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle();
    }

    /** The list on the screen now (a pager's other pages are off the screen). */
    private ListView currentList() {
        return onScreenList(driver.current().getWindow().getDecorView());
    }

    private static ListView onScreenList(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = onScreenList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
