package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A company's page and its collect button, the collected companies, a user's collection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CompanyScreensTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    private boolean shows(String text) {
        return Screens.shows(driver, text);
    }

    private void openCompany(String id) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CompanyContentPagerActivity.class).putExtra("companyId", id));
    }

    private int collectIcon() {
        return shadowOf(((ImageView) Screens.onTop(driver, "content_layout_top_collection_icon_iv")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void collectedCompanyShowsCollectedOnReopeningAndInTheCollectedList() {
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        openCompany("303");
        assertTrue(shows("远山网络"));
        assertNotNull(Screens.onTop(driver, "荒野枪神"));
        assertEquals(R.drawable.collection_gray, collectIcon());

        driver.tap("content_layout_top_collection_icon_iv");
        assertTrue(driver.takeLog().contains("收藏成功"));
        driver.back();
        openCompany("303");
        assertTrue(shows("远山网络"));
        assertEquals(R.drawable.collection_yellow, collectIcon());
        driver.back();

        driver.start(new Intent(RuntimeEnvironment.getApplication(), GameCollectionActivity.class)
                .putExtra("type", "1").putExtra("userId", PrefsUtils.getString("uid")));
        assertTrue(shows("远山网络"));
        driver.tap("into_company");
        assertTrue(driver.current() instanceof CompanyCollectList);
        assertTrue(shows("远山网络"));
        driver.pick("pull_refresh_list", 1);
        assertTrue(driver.current() instanceof CompanyContentPagerActivity);
        assertEquals("303", driver.current().getIntent().getStringExtra("companyId"));
    }

    @Test
    public void commentsTabShowsTheCompanysReviews() {
        openCompany("301");
        assertTrue(shows("星火互娱"));
        driver.tap("评论");
        assertTrue(driver.settleUntil(() -> Screens.onShownPage(driver, "id_stickynavlayout_viewpager", "星火互娱的游戏品质一直在线。") != null));
        // the head counts who scored, beside the score
        assertTrue(((TextView) driver.find("comment_head_view_people_number_id")).getText().toString().matches("\\d+人评分"));
        // signed out, a touch on the reviews still puts the input bar away, so the list scrolls after it
        View list = driver.listOf("星火互娱的游戏品质一直在线。");
        assertNotNull(driver.find("postdetail_emojilayout"));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        driver.settle(200);
        assertNull(driver.find("postdetail_emojilayout"));
    }

    @Test
    public void aRecreatedPageStillLoadsTheCompanysGamesAndReviews() {
        openCompany("301");
        assertTrue(shows("星火互娱"));
        driver.recreate();
        assertTrue(shows("星火互娱"));
        // the games' next page is asked for this company, so no server error covers the list
        driver.tap("查看更多");
        assertNull(Screens.onTop(driver, "load_data_reload_btn"));
        driver.tap("评论");
        assertTrue(shows("星火互娱的游戏品质一直在线。"));
    }

    @Test
    public void anotherUsersCollectionShowsTheirCompanies() throws Exception {
        JSONObject other = JSON.parseObject(post(AppConstants.loginPath, "imie=company-test-other")).getJSONObject("data");
        String session = "userid=" + other.getString("userid") + "&crc=" + other.getString("crc");
        post(AppConstants.COMPANY_COLLECT_URL, session + "&changshang_id=304");
        post(AppConstants.collectPath, session + "&gameid=1005");

        driver.start(new Intent(RuntimeEnvironment.getApplication(), GameCollectionActivity.class)
                .putExtra("type", "2").putExtra("userId", other.getString("userid")));
        assertTrue(shows("Ta的收藏"));
        assertTrue(shows("木星工作室"));
        assertTrue(shows("拳皇对决"));
        assertNull(Screens.onTop(driver, "远山网络"));
        driver.tap("木星工作室");
        assertTrue(driver.current() instanceof CompanyContentPagerActivity);
        assertEquals("304", driver.current().getIntent().getStringExtra("companyId"));
    }

    @Test
    public void theFloatingButtonOfACompanyTheServerDoesNotKnowLeavesThePage() {
        openCompany("399");
        assertTrue(driver.settleUntil(() -> writeButton() != null));
        writeButton().performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof CompanyContentPagerActivity);
    }

    /** The floating button over the company's tabs (a drawable, no id or text). */
    private View writeButton() {
        ViewGroup container = (ViewGroup) Screens.onTop(driver, "company_fl");
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getBackground() != null && shadowOf(child.getBackground()).getCreatedFromResId() == R.drawable.fatie) {
                return child;
            }
        }
        return null;
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.apiHost + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
