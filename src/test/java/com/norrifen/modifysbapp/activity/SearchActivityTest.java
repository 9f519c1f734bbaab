package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** The older search screen, host-started (nothing opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    private ListView search(String word) {
        driver.type("search_main_search_tv", word);
        driver.tap("search_head_search_iv");
        assertTrue(driver.settleUntil(() -> driver.find("没有更多了") != null));
        driver.settle(1000);
        return (ListView) driver.find("pull_refresh_list");
    }

    @Test
    public void mergesOwnAndWandoujiaResults() {
        search("象棋");
        String screen = driver.describe();
        assertTrue(screen.contains("#home_item_TitleTv \"象棋大师\""));
        assertTrue(screen.contains("#home_item_TitleTv \"飞星象棋\""));
    }

    @Test
    public void withNothingFromWandoujiaTheOutsideSearchAnswers() {
        ListView list = search("三国");
        AppInfo first = (AppInfo) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("王城攻防", first.getTitle());
        // the outside search's position, padded to eight digits, is the id
        assertEquals("10130123", first.getAppID());
    }
}
