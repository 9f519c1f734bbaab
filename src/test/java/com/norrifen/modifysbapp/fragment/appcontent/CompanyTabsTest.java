package com.norrifen.modifysbapp.fragment.appcontent;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.CommentActivity;
import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The publisher page's games and reviews, opened from a game page's publisher name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CompanyTabsTest {

    @Test
    public void listsThePublishersGamesAndTakesAReview() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        PrefsUtils.putString2("token", Users.store().byId(PrefsUtils.getString("uid")).token);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivity.class).putExtra("appId", "1003"));
        assertTrue(driver.settleUntil(() -> driver.find("远山网络") != null));
        driver.tap("changshang_name_tv");
        assertTrue(driver.current() instanceof CompanyContentPagerActivity);
        // the publisher's six games, all on the first page
        ListView games = (ListView) driver.find("id_stickynavlayout_innerscrollview");
        assertTrue(driver.settleUntil(() -> games.getAdapter() != null
                && games.getAdapter().getCount() - games.getHeaderViewsCount() - games.getFooterViewsCount() == 6));

        ViewGroup frame = (ViewGroup) driver.find("company_fl");
        View write = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(driver.settleUntil(write::hasOnClickListeners));
        write.performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof CommentActivity);
        driver.type("public_contentEt", "远山的动作游戏手感一流，期待新作");
        ((RatingBar) driver.find("public_score_ratingbar")).setRating(5);
        driver.tap("public_submit_tv");
        assertTrue(driver.settleUntil(() -> driver.current() instanceof CompanyContentPagerActivity));
        driver.tap("评论");
        assertTrue(driver.settleUntil(() -> driver.find("远山的动作游戏手感一流，期待新作") != null));
    }
}
