package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A channel app's page, opened from a Baidu search result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppContentPagerActivityorWandouTest {

    @Test
    public void showsABaiduAppFetchedAgainAndReportsIt() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity2.class));
        driver.type("search_main_search_tv", "象棋");
        driver.tap("search_head_search_iv");
        assertTrue(driver.settleUntil(() -> driver.find("来自百度") != null));
        // the Baidu row's "查看"
        View baidu = (View) driver.find("来自百度").getParent().getParent();
        ((ViewGroup) baidu).findViewById(R.id.recommend_item_layout).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof AppContentPagerActivityorWandou);
        // the update time comes only with Baidu's app detail
        assertTrue(driver.settleUntil(() -> driver.describe().contains("#tv_updatatime \"更新时间: ")));
        assertTrue(driver.describe().contains("#home_item_TitleTv \"飞星象棋\""));
        // its downloads as Baidu's lists count them (440.5万), not its file size
        assertTrue(driver.describe().contains("#home_item_app_down_count_tv \"440.5万次下载\""));

        driver.tap("content_detail_report_tv");
        driver.tap("radio_button2");
        driver.tap("tv_send_report");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("反馈成功")));
    }
}
