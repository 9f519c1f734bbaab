package com.norrifen.modifysbapp.activity;

import static com.norrifen.modifysbapp.activity.GiftJobsTest.newUser;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.open;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The welfare entries of the home feed, the news worth playing, the lottery page and the invite list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelfareReachTest {

    /** Scrolls the home feed (loading its later pages) until the entry shows. */
    private static boolean scrollTo(AppDriver app, String entry) {
        for (int i = 0; i < 10; i++) {
            if (app.scrollTo("app_common_load_listview", entry)) {
                return true;
            }
            app.settle(500);
        }
        return false;
    }

    @Test
    public void theHomeFeedLeadsToTheGiftsGoodsLotteryAndActivities() {
        AppDriver app = newUser();
        assertTrue(scrollTo(app, "九州仙途新手礼包"));
        app.tap("九州仙途新手礼包");
        assertEquals("九州仙途新手礼包", text(app, "libao_name"));
        app.back();
        assertTrue(scrollTo(app, "每日刮刮乐"));
        app.tap("每日刮刮乐");
        WebView page = (WebView) app.find("mwebview");
        assertEquals(AppConstants.apiHost + "/prize/page", shadowOf(page).getLastLoadedUrl());
        app.back();
        assertTrue(scrollTo(app, "热门活动"));
        app.tap("热门活动");
        assertEquals(HotActivityActivity.class, app.current().getClass());
    }

    @Test
    public void newsWorthPlayingAreLikedAndOpen() {
        AppDriver app = newUser();
        open(app, SmzdwActivity.class, "catid", "35");
        assertEquals("九州仙途入门指南", text(app, "smzdw_item_name_tv"));
        View spark = ((View) app.find("smzdw_item_praiseview").getParent()).findViewById(R.id.smzdw_item_sparkbtn);
        assertEquals(View.INVISIBLE, spark.getVisibility());
        app.tap("smzdw_item_praiseview");
        assertEquals(View.VISIBLE, spark.getVisibility());
        app.pick("app_common_load_listview", 1);
        assertEquals(InformationAvticity.class, app.current().getClass());
        assertEquals("1", app.current().getIntent().getStringExtra("newsId"));
    }

    @Test
    public void reviewModeShowsTheNewsAndTheGameCentreTabs() {
        Data.file("shell").getJSONObject("systemInfo").put("shenghe", "1");
        try {
            AppDriver app = newUser();
            open(app, MainActivity.class);
            assertEquals("九州仙途入门指南", text(app, "smzdw_item_name_tv"));
            ((ViewPager) app.find("main_viewpager")).setCurrentItem(1);
            app.settle(500);
            String uid = PrefsUtils.getString("uid");
            assertTrue(shadowOf((WebView) app.find("mwebview")).getLastLoadedUrl()
                    .startsWith(AppConstants.apiHost + "/index.php/cps/index/index/uid/" + uid + "/"));
        } finally {
            Data.file("shell").getJSONObject("systemInfo").put("shenghe", "0");
        }
    }

    @Test
    public void friendsAreInvitedToTheHottestGames() {
        AppDriver app = newUser();
        open(app, InvitationActivity.class);
        assertTrue(app.settleUntil(() -> app.find("invatation_item_name_tv") != null));
        String game = text(app, "invatation_item_name_tv");
        app.tap("invatation_item_name_tv");
        assertEquals(MyWebViewActivity.class, app.current().getClass());
        assertEquals("1", app.current().getIntent().getStringExtra("type"));
        assertTrue(game.length() > 0);
    }

    @Test
    public void invitationsLoadPageAfterPage() {
        AppDriver app = newUser();
        open(app, InvitationActivity.class);
        ListView list = (ListView) app.find("h5_listview");
        // one game a block of the server's home, two blocks a page
        int games = Data.file("oldmain").getJSONArray("blocks").size();
        app.scroll("h5_listview");
        assertTrue(app.settleUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == games));
        // the refused page past the end shows the end in the footer, and no more pages are asked
        assertTrue(app.settleUntil(() -> app.find("没有更多了") != null));
        app.scroll("h5_listview");
        assertNotNull(app.find("没有更多了"));
    }
}
