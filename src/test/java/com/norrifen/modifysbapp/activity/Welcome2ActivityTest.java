package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.modify.ActivityModify;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad welcome screen: it keeps the server's open-screen ads for its next start, counts down, skips, opens its ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Welcome2ActivityTest {

    private static final Intent WELCOME = new Intent(RuntimeEnvironment.getApplication(), Welcome2Activity.class);

    @Test
    public void theCountdownLeadsOnAndTheNextStartOpensTheAdsGame() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(WELCOME);
        assertTrue(driver.settleUntil(() -> driver.current() instanceof ActivityModify));
        driver.start(WELCOME);
        driver.tap("welcome_backgroup_iv");
        assertTrue(driver.current() instanceof AppContentPagerActivity);
        String appId = driver.current().getIntent().getStringExtra("appId");
        assertNotNull(appId);
        assertEquals(appId, PrefsUtils.getString("clickAppid"));
        driver.back();
        assertTrue(driver.settleUntil(() -> driver.current() instanceof ActivityModify));
    }

    @Test
    public void skipLeavesAtOnce() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(WELCOME);
        assertTrue(driver.tap("open_ad_canel"));
        assertTrue(driver.current() instanceof ActivityModify);
    }
}
