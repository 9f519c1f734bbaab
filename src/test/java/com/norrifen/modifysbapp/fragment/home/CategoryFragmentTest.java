package com.norrifen.modifysbapp.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.BaiduContentCatActivity;
import com.norrifen.modifysbapp.activity.CategoryContentActivity;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.SingleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The older main screen's category tab: game categories of the server, software categories of Baidu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryFragmentTest {

    private static AppDriver open() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("分类");
        return driver;
    }

    @Test
    public void theGameCategoriesShowShortcutsAndTagsThatOpenTheirLists() throws Exception {
        AppDriver driver = open();
        assertTrue(driver.settleUntil(() -> driver.find("角色扮演") != null));
        ViewGroup shortcuts = (ViewGroup) driver.find("cat_game_head_layout");
        assertEquals(5, shortcuts.getChildCount());
        driver.tap("格斗");
        assertTrue(driver.current() instanceof CategoryContentActivity);
        assertEquals("格斗", driver.current().getIntent().getStringExtra("title"));
        driver.back();
        shortcuts.getChildAt(1).findViewById(com.norrifen.modifysbapp.R.id.game_cat_layout).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof SingleGameActivity);
    }

    @Test
    public void theSoftwareTabOpensABaiduCategory() {
        AppDriver driver = open();
        driver.tap("软件");
        assertTrue(driver.settleUntil(() -> driver.find("影音播放") != null));
        driver.tap("影音播放");
        assertTrue(driver.current() instanceof BaiduContentCatActivity);
        assertEquals("影音播放", driver.current().getIntent().getStringExtra("title"));
        // its few apps fit on one page: the list asks once past them and stops at the end
        assertTrue(driver.settleUntil(() -> driver.find("没有更多了") != null));
    }
}
