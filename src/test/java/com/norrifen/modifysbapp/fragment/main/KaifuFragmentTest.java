package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.OpenServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The open-server lists, reached from the home page's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KaifuFragmentTest {

    @Test
    public void theHomeMenuOpensTheServersScheduleAndAGame() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(driver.settleUntil(() -> driver.find("开服") != null));
        driver.tap("开服");
        assertTrue(driver.current() instanceof OpenServiceActivity);
        ListView list = (ListView) driver.find("pull_refresh_list");
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        assertTrue(driver.pick("pull_refresh_list", list.getHeaderViewsCount()));
        assertTrue(driver.current() instanceof AppContentPagerActivity);
        assertNotNull(driver.current().getIntent().getStringExtra("appId"));
    }

    @Test
    public void theScheduleEndsAfterItsLastPage() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), OpenServiceActivity.class));
        ListView list = (ListView) driver.find("pull_refresh_list");
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null));
        driver.scroll("pull_refresh_list");
        assertTrue(driver.settleUntil(() -> "没有更多了".equals(((TextView) driver.find("footer_hint_text")).getText().toString())));
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
