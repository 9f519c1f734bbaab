package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The first-run guide: hobbies, then games for them, then the older main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideActivityTest {

    @Test
    public void picksAHobbyThenAGameToDownloadAndEntersTheMainScreen() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        assertTrue(driver.settleUntil(() -> ((ViewGroup) driver.find("tag_all")).getChildCount() > 0));
        assertTrue(driver.tap("boy"));
        assertTrue(driver.tap("赛车竞速"));
        assertTrue(driver.tap("next"));
        assertTrue(driver.settleUntil(() -> driver.current() instanceof GuideActivity1
                && ((AdapterView<?>) driver.find("gv")).getCount() == 2));
        assertNotNull(driver.find("狂野飙车"));
        // the picked gender is kept on the user
        assertEquals("0", Users.store().byId(PrefsUtils.getString("uid")).gender);
        View game = driver.find("漂移之王");
        ((View) game.getParent()).findViewById(com.norrifen.modifysbapp.R.id.iv).performClick();
        assertTrue(driver.tap("down_tv"));
        assertTrue(driver.takeLog().contains("开始下载"));
        assertTrue(driver.settleUntil(() -> driver.current() instanceof MainActivity));
        assertTrue(DownloadManager.getInstance().getDownloadList().stream().anyMatch(d -> "漂移之王".equals(d.getName())));
        assertTrue(driver.settleUntil(() -> DownloadManager.findByLabel("1018").getStatevalue() == DownloadStatus.FINISHED.value()));
        // the top bar's red point tells of the download
        assertTrue(driver.find("main_title_head_red_point_iv").isShown());
    }
}
