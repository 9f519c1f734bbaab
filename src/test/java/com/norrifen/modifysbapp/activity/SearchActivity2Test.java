package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The search screen, host-started after the app has started (nothing on the start's tabs opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivity2Test {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class));
        assertTrue(driver.settleUntil(() -> driver.find("热门搜索") != null));
    }

    private void search(String word) {
        driver.type("search_main_search_tv", word);
        driver.tap("search_head_search_iv");
        assertTrue(driver.settleUntil(() -> driver.find("load_data_loading_pb") == null && driver.find("search_bottom_layout") != null));
        driver.settle(1000);
    }

    @Test
    public void listsEachSourceAndOpensAGame() {
        driver.type("search_main_search_tv", "象棋");
        assertTrue(driver.settleUntil(() -> driver.find("search_quick_result_item_icon_text") != null));
        search("象棋");
        // the suggestions shown before the search are gone: none is left to tap
        assertFalse(driver.pick("search_quick_result_listview", 0));
        String screen = driver.describe();
        assertTrue(screen.contains("#home_item_TitleTv \"象棋大师\""));
        assertTrue(screen.contains("来自百度") && screen.contains("来自豌豆荚"));
        assertTrue(screen.contains("#recommend_item_name_tv \"飞星象棋\""));
        assertTrue(driver.takeLog().contains("完成搜索任务,金币+5"));

        ListView results = (ListView) driver.find("pull_refresh_list");
        driver.pick("pull_refresh_list", results.getHeaderViewsCount());
        assertTrue(driver.settleUntil(() -> driver.current() instanceof AppContentPagerActivity
                && "象棋大师".equals(((TextView) driver.current().findViewById(R.id.home_item_TitleTv)).getText().toString())));
    }

    @Test
    public void aSuggestionOpensItsGame() {
        driver.type("search_main_search_tv", "农场");
        assertTrue(driver.settleUntil(() -> driver.find("开心农场") != null));
        driver.tap("开心农场");
        assertTrue(driver.settleUntil(() -> driver.current() instanceof AppContentPagerActivity
                && driver.find("tv_guid3") != null));
        assertEquals("开心农场", ((TextView) driver.current().findViewById(R.id.home_item_TitleTv)).getText().toString());
    }

    @Test
    public void anUnknownWordShowsTheEmptyResult() {
        search("没有这个游戏");
        ListView results = (ListView) driver.find("pull_refresh_list");
        assertEquals(0, results.getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());
        assertFalse(driver.describe().contains("来自百度"));
        // the related words then name what others play
        assertNotNull(driver.find("search_bottom_tagname_tv"));
    }

    @Test
    public void relatedWordsAndHistorySearchAgain() {
        search("棋牌");
        driver.tap("卡牌棋牌");
        assertEquals("卡牌棋牌", ((TextView) driver.find("search_main_search_tv")).getText().toString());
        driver.settle(2000);

        // both searches are kept in the history
        driver.back();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class));
        assertNotNull(driver.find("棋牌"));
        assertNotNull(driver.find("卡牌棋牌"));
        driver.tap("search_pager_delete_iv");
        assertNull(driver.find("棋牌"));
    }

    @Test
    public void moreResultsOfOneSource() {
        search("角色");
        driver.tap("搜索结果");
        assertTrue(driver.current() instanceof SearchHandlerActivity);
        assertTrue(driver.settleUntil(() -> driver.describe().contains("\"剑影江湖\"")));
        assertEquals(4, driver.describe().split("#home_item_TitleTv").length - 1);
        driver.back();

        driver.tap("清除");
        search("象棋");
        driver.tap("来自百度");
        assertTrue(driver.settleUntil(() -> driver.current() instanceof SearchHandlerActivity
                && driver.describe().contains("#home_item_TitleTv \"飞星象棋\"")));
        driver.back();
        driver.tap("来自豌豆荚");
        assertTrue(driver.settleUntil(() -> driver.current() instanceof SearchHandlerActivity
                && driver.describe().contains("#home_item_TitleTv \"飞星象棋\"")));
    }

    @Test
    public void theSameWordSearchedAfterClearingShowsItsResultsAgain() {
        search("象棋");
        driver.tap("清除");
        assertNull(driver.find("search_bottom_layout"));

        driver.type("search_main_search_tv", "象棋");
        driver.tap("search_head_search_iv");
        assertTrue(driver.settleUntil(() -> driver.describe().contains("#home_item_TitleTv \"象棋大师\"")));
    }
}
