package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A category's tabs (all, then one per tag), its hot/new sort and its size/style filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryScreensTest {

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
    public void categoryTabsListTheTagsGamesAndTheFilterNarrowsTheList() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), RecommendCatContentActivity.class)
                .putExtra("title", "角色扮演").putExtra("type", "1"));
        assertTrue(shows("魔域传说"));
        assertNotNull(Screens.onTop(driver, "仙侠"));

        driver.tap("筛选");
        assertTrue(driver.tap("500K及以上"));
        driver.tap("filter_content_submit_tv");
        assertTrue(driver.settleUntil(() -> Screens.onTop(driver, "魔域传说") == null));
        assertNotNull(Screens.onTop(driver, "九州仙途"));

        driver.tap("武侠");
        assertTrue(shows("剑影江湖"));
        assertNull(Screens.onTop(driver, "问道长生"));
    }

    @Test
    public void aFilterOnAllGamesStaysAppliedWhenMorePagesLoad() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), RecommendCatContentActivity.class)
                .putExtra("title", "全部").putExtra("type", ""));
        assertTrue(shows("筛选"));
        driver.tap("筛选");
        assertTrue(driver.tap("网游"));
        driver.tap("filter_content_submit_tv");
        driver.scroll("app_common_load_listview");
        driver.scroll("app_common_load_listview");
        ListView list = (ListView) Screens.onShownPage(driver, "cat_content_viewpager", "app_common_load_listview");
        int games = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AppInfo) {
                assertNotEquals("欢乐斗地主", Screens.title(list, i));
                games++;
            }
        }
        assertEquals(12, games);
    }

    @Test
    public void categoryGridOpensTheCategoryOnTheTappedTagsTab() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("分类");
        assertTrue(driver.settleUntil(() -> driver.find("解谜") != null));
        driver.tap("解谜");
        assertTrue(driver.current() instanceof CategoryContentActivity);
        assertEquals(2, ((ViewPager) Screens.onTop(driver, "cat_content_viewpager")).getCurrentItem());
        assertTrue(driver.settleUntil(() -> Screens.onShownPage(driver, "cat_content_viewpager", "迷宫大师") != null));
        assertNull(Screens.onShownPage(driver, "cat_content_viewpager", "开心消消乐园"));
    }
}
