package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game picker of a new post (the post screen is opened with its zone's catid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSearchActivityTest {

    @Test
    public void picksAGameForThePost() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("catid", "1"));
        driver.tap("添加游戏");
        assertTrue(driver.current() instanceof AppSearchActivity);
        driver.type("search_main_search_tv", "三国");
        assertTrue(driver.settleUntil(() -> driver.find("三国霸业") != null));
        driver.tap("search_head_text_tv");
        assertTrue(driver.settleUntil(() -> driver.find("没有更多了") != null));
        // the second of the two matches, after the list's header
        driver.pick("app_result_listview", 2);
        assertTrue(driver.current() instanceof PublishActivity);
        assertEquals("三国霸业", ((TextView) driver.find("pudlic_addgameName")).getText().toString());
    }
}
