package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** A game played in the browser, opened as a list's H5 item opens it (other = "3"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppContentPagerActivityH5Test {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivityH5.class)
                .putExtra("appId", "1005").putExtra("other", "3"));
        assertTrue(driver.settleUntil(() -> driver.find("拳皇对决") != null));
        driver.takeLog();
    }

    @Test
    public void playsTheGameInTheBrowser() {
        assertTrue(((TextView) driver.find("home_item_app_file_size_tv")).getText().toString().endsWith("人在玩"));
        driver.tap("down_progresBar");
        assertTrue(driver.current() instanceof SDKWebViewActivity);
        assertTrue(driver.current().getIntent().getStringExtra("url")
                .contains("a=play&id=1005/pid/" + PrefsUtils.getString("uid") + "/key/"));
    }

    @Test
    public void reportsTheGame() {
        driver.tap("content_detail_report_tv");
        driver.tap("radio_button3");
        driver.type("report_dialog_et", "打不开");
        driver.tap("tv_send_report");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("反馈成功")));
    }

    @Test
    public void aShareEarnsCoinsOnce() {
        driver.tap("content_pager_share_layou");
        driver.tap("share_to_weixin");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("分享获得+")));
        driver.tap("content_pager_share_layou");
        driver.tap("share_to_qq");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("分享成功")));
    }
}
