package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.NewsItemActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The discover tab: the picks page, and the news feed (a key fetched and decoded first, then pages of news). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameNewsFragmentTest {

    private static AppDriver openDiscover() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("发现");
        return driver;
    }

    @Test
    public void theNewsFeedLoadsWithItsKeyAndOpensAnArticle() {
        AppDriver driver = openDiscover();
        driver.tap("资讯");
        assertTrue(driver.settleUntil(() -> driver.find("九州仙途资料片今日上线，新门派曝光") != null));
        driver.tap("九州仙途资料片今日上线，新门派曝光");
        assertTrue(driver.current() instanceof NewsItemActivity);
        assertEquals(AppConstants.apiHost + "/news/article?id=801", driver.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void withoutAKeyTheFeedFetchesOneAndAsksAgain() {
        AppDriver driver = openDiscover();
        PrefsUtils.putString2("resultnew", "");
        driver.tap("资讯");
        assertTrue(driver.settleUntil(() -> driver.find("九州仙途资料片今日上线，新门派曝光") != null));
        assertEquals(32, PrefsUtils.getString("resultnew").length());
    }

    @Test
    public void aLaterPageRefusedForItsKeyComesAfterANewKeyBelowTheOthers() {
        AppDriver driver = openDiscover();
        driver.tap("资讯");
        assertTrue(driver.settleUntil(() -> driver.find("九州仙途资料片今日上线，新门派曝光") != null));
        driver.settle(2000);
        RefreshListview feed = (RefreshListview) driver.listOf("九州仙途资料片今日上线，新门派曝光");
        int rows = feed.getCount();
        PrefsUtils.putString2("resultnew", "");
        // the list asks once a second at most, so the footer is tapped until it asks
        assertTrue(driver.settleUntil(() -> {
            feed.getFrooterLayout().performClick();
            return PrefsUtils.getString("resultnew").length() == 32;
        }));
        driver.settle(1000);
        assertEquals(rows, feed.getCount());
    }

    @Test
    public void thePicksPageShowsTheServersBlocks() {
        AppDriver driver = openDiscover();
        ListView picks = (ListView) driver.find("findf_viewpager").findViewById(R.id.app_common_load_listview);
        assertTrue(driver.settleUntil(() -> picks.getAdapter() != null
                && picks.getAdapter().getCount() > picks.getHeaderViewsCount() + picks.getFooterViewsCount()));
    }
}
