package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Catalog;
import com.norrifen.stubserver.CommunityEndpoints;
import com.norrifen.stubserver.DetailEndpoints;
import com.norrifen.stubserver.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game page as a list's tap opens it, after the app has started and signed the device in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppContentPagerActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
    }

    /** A user who signed in with a bound phone, as the phone login leaves the prefs. */
    private static void signIn() {
        PrefsUtils.putString2("token", Users.store().byId(PrefsUtils.getString("uid")).token);
        PrefsUtils.putString2("bind", "1");
    }

    private void open(String appId) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivity.class).putExtra("appId", appId));
        assertTrue(driver.settleUntil(() -> driver.find("tv_guid3") != null && text(R.id.home_item_TitleTv).length() > 0));
    }

    private String text(int id) {
        return String.valueOf(((TextView) driver.current().findViewById(id)).getText());
    }

    @Test
    public void showsTheGameAndCollectsIt() {
        open("1002");
        assertEquals("剑影江湖", text(R.id.home_item_TitleTv));
        assertEquals("角色扮演|公测", text(R.id.content_top_des_tv));
        assertEquals("评论(1)", text(R.id.tv_guid2));
        assertNotNull(driver.find("武侠"));
        driver.tap("content_layout_top_collection_icon_iv");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("收藏成功")));
        assertTrue(DetailEndpoints.collections(PrefsUtils.getString("uid")).contains("1002"));

        driver.tap("content_layout_top_collection_icon_iv");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("取消收藏")));
        assertFalse(DetailEndpoints.collections(PrefsUtils.getString("uid")).contains("1002"));
    }

    @Test
    public void theDetailsLeadToTheGamesGiftsRunningActivityAndNews() {
        open("1001");
        // the related games' groups all show, down to the publisher's
        assertTrue(driver.settleUntil(() -> driver.find("同厂商游戏") != null));
        driver.tap("九州仙途新手礼包");
        assertTrue(driver.current() instanceof GameGiftDetailsActivity);
        assertEquals("501", driver.current().getIntent().getStringExtra("gifId"));
        driver.back();
        driver.tap("content_huodong_iv");
        assertTrue(driver.current() instanceof SysActivityActivity);
        assertEquals("3", driver.current().getIntent().getStringExtra("activityId"));
        driver.back();
        // the newest of its news, and all of them
        driver.tap("九州仙途仙盟攻略");
        assertTrue(driver.current() instanceof InformationAvticity);
        assertEquals("702", driver.current().getIntent().getStringExtra("newsId"));
        driver.back();
        driver.tap("content_msg_tv");
        assertTrue(driver.current() instanceof InformationAllActivity);
        assertEquals("1001", driver.current().getIntent().getStringExtra("appId"));
    }

    @Test
    public void aCommentShowsInTheCommentsTabAndItsAuthorDeletesIt() {
        signIn();
        open("1012");
        driver.tap("content_pager_comment_layou");
        assertTrue(driver.current() instanceof CommentActivity);
        driver.type("public_contentEt", "三国题材做得很用心，推荐大家玩");
        ((RatingBar) driver.find("public_score_ratingbar")).setRating(4);
        driver.tap("public_submit_tv");
        assertTrue(driver.settleUntil(() -> driver.current() instanceof AppContentPagerActivity
                && driver.find("三国题材做得很用心，推荐大家玩") != null));
        driver.tap("tv_guid2");
        assertNotNull(driver.find("三国题材做得很用心，推荐大家玩"));

        // its author opens it from the tab and deletes it on its page
        driver.tap("三国题材做得很用心，推荐大家玩");
        assertTrue(driver.current() instanceof PostsDetailActivity);
        driver.tap("gpost_list_item_delete_iv");
        driver.tap("delete_posts_sureTv");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("删除成功")));
        assertTrue(CommunityEndpoints.posts(p -> p.content.equals("三国题材做得很用心，推荐大家玩")).isEmpty());
    }

    @Test
    public void repliesToAReviewAfterThePhoneLogin() {
        TestSupport.logIn(driver, "13900000002", "alialiali01");
        open("1001");
        driver.tap("tv_guid2");
        View reviews = driver.listOf("youxi_item_commently_Tv");
        View row = driver.find("youxi_item_commently_Tv");
        while (row.getParent() != reviews) {
            row = (View) row.getParent();
        }
        TextView likes = row.findViewById(R.id.post_list_item_praise_tv);
        TextView replies = row.findViewById(R.id.post_list_item_disscuss_tv);
        String likesBefore = likes.getText().toString();
        int repliesBefore = Integer.parseInt(replies.getText().toString());
        driver.tap("youxi_item_commently_Tv");
        assertTrue(driver.find("postdetail_emojilayout").getVisibility() == View.VISIBLE);
        driver.type("emoji_content_Et", "说得对");
        driver.tap("emoji_content_sendBtn");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("回复成功")));
        assertTrue(driver.describe().contains("回复大熊: 说得对"));
        // the reply counts among the review's replies, not its likes
        assertEquals(likesBefore, likes.getText().toString());
        assertEquals(String.valueOf(repliesBefore + 1), replies.getText().toString());
    }

    @Test
    public void recommendsWhatEverybodyDownloads() {
        open("1004");
        driver.tap("tv_guid3");
        ViewPager pager = (ViewPager) driver.current().findViewById(R.id.id_stickynavlayout_viewpager);
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView()
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 9));
        AppInfo first = (AppInfo) list.getItemAtPosition(list.getHeaderViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        driver.settle(1000);
        assertTrue(driver.settleUntil(() -> first.getTitle().equals(text(R.id.home_item_TitleTv))));
    }

    @Test
    public void aFinishedDownloadIsReportedForCoinsAndOpensTheGameOnceInstalled() {
        open("1009");
        driver.tap("down_progresBar");
        // not on wifi: the download waits for the user's yes
        driver.tap("确定");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("下载成功,金币+5")));
        assertTrue(driver.settleUntil(() -> "安装".equals(text(R.id.vqs_content_app_StateTextTv))));
        // installed at the catalogue's version, as the system tells the app: the button opens the game
        driver.installPackage("com.vqsgame.g1009", "迷宫大师", 1 << 20, Catalog.game("1009").getString("version"));
        driver.takeLog();
        driver.tap("down_progresBar");
        assertTrue(driver.takeLog().contains("pkg=com.vqsgame.g1009"));
    }

    @Test
    public void aGameInstalledAtAnOlderVersionIsUpdatedFromItsSavedFile() {
        open("1013");
        driver.tap("down_progresBar");
        driver.tap("确定");
        assertTrue(driver.settleUntil(() -> "安装".equals(text(R.id.vqs_content_app_StateTextTv))));
        driver.installPackage("com.vqsgame.g1013", "王城攻防", 1 << 20, "1.0");
        assertTrue(text(R.id.vqs_content_app_StateTextTv).startsWith("更新"));
        driver.takeLog();
        driver.tap("down_progresBar");
        // the saved file holds the catalogue's version: the installer gets it, no second download is asked
        String log = driver.takeLog();
        assertTrue(log, log.contains("act=android.intent.action.VIEW dat=content://com.norrifen.modifysbapp.fileprovider/"));
        assertNull(driver.find("确定"));
    }
}
