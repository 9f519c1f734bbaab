package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older main screen's ranking tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingFragmentTest {

    @Test
    public void theSoftwareTabListsTheBaiduSoftwareBoardsAndTheirApps() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("排行");
        driver.tap("软件榜");
        assertTrue(driver.settleUntil(() -> driver.find("软件总榜") != null));
        assertNotNull(driver.find("新品软件榜"));
        assertNull(driver.find("总排行榜"));
        ListView apps = (ListView) driver.find("soft_rank_content_listview");
        assertTrue(driver.settleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 2));
    }

    @Test
    public void theGameRankTabsShowTheTopThreeAboveTheRest() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("排行");
        GridView top = (GridView) driver.find("rank_head_gridview");
        assertTrue(driver.settleUntil(() -> top.getAdapter() != null));
        assertEquals(3, top.getAdapter().getCount());
        // the next page joins the rest; back at the top the three are still there
        ListView rest = (ListView) driver.find("pull_refresh_list");
        int shown = rest.getAdapter().getCount();
        driver.scroll("pull_refresh_list");
        assertTrue(driver.settleUntil(() -> rest.getAdapter().getCount() > shown));
        rest.setSelection(0);
        driver.settle(500);
        assertEquals(3, top.getAdapter().getCount());
        driver.tap("厂商榜");
        assertTrue(driver.settleUntil(() -> driver.find("星火互娱") != null));
    }
}
