package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.CommunityEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A game zone: its header, essence posts and posts with their comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZoneDetailActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    private void openZone(String id, String name) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), ZoneDetailActivity.class).putExtra("catid", id).putExtra("name", name));
    }

    @Test
    public void zoneShowsItsHeaderEssenceAndPosts() {
        openZone("601", "九州仙途");
        assertTrue(Screens.shows(driver, "版主：仙途版主"));
        // the much-liked guide is the zone's essence, above the posts, newest first
        assertNotNull(Screens.onTop(driver, "新手必读：九州仙途入门指南，先看这里再开荒。"));
        assertNotNull(Screens.onTop(driver, "今天终于打过了第三章的BOSS！"));
        ListView posts = (ListView) Screens.onTop(driver, "app_common_load_listview");
        assertEquals("新手必读：九州仙途入门指南，先看这里再开荒。",
                ((PostBean) posts.getItemAtPosition(posts.getHeaderViewsCount() + 1)).getContent());
    }

    @Test
    public void zoneWithoutEssenceOrMasterStillShowsItsPosts() {
        openZone("602", "王城攻防");
        assertTrue(Screens.shows(driver, "开局先发展农业还是先征兵？"));
        assertNotNull(Screens.onTop(driver, "版主：暂无版主"));
    }

    @Test
    public void aZonePostIsLikedAndReported() {
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        openZone("601", "九州仙途");
        assertTrue(Screens.shows(driver, "今天终于打过了第三章的BOSS！"));
        CommunityEndpoints.Post post = CommunityEndpoints.posts(p -> p.content.equals("今天终于打过了第三章的BOSS！")).get(0);
        int likes = post.support;
        driver.tap("post_list_item_praise_layout");
        assertTrue(driver.settleUntil(() -> post.support == likes + 1));
        assertNotNull(Screens.onTop(driver, String.valueOf(likes + 1)));

        driver.takeLog();
        driver.tap("post_list_item_more_iv");
        assertTrue(driver.tap("youxi_item_pw_jubaoTv"));
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("[toast]")));
    }

    @Test
    public void aCommentOnAZonePostCountsAsAReplyNotALike() {
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        openZone("601", "九州仙途");
        assertTrue(Screens.shows(driver, "今天终于打过了第三章的BOSS！"));
        String likes = count("post_list_item_praise_tv");
        int replies = Integer.parseInt(count("post_list_item_disscuss_tv"));
        driver.tap("post_list_item_disscuss_tv");
        driver.type("emoji_content_Et", "打得好");
        driver.takeLog();
        driver.tap("emoji_content_sendBtn");
        assertTrue(driver.settleUntil(() -> driver.takeLog().contains("回复成功")));
        assertEquals(likes, count("post_list_item_praise_tv"));
        assertEquals(String.valueOf(replies + 1), count("post_list_item_disscuss_tv"));
    }

    /** The count shown on the first post of the list. */
    private String count(String id) {
        return ((TextView) Screens.onTop(driver, id)).getText().toString();
    }

    @Test
    public void theZonesMasterDeletesAnotherUsersPost() {
        TestSupport.logIn(driver, "13900000004", "xiantu2026");
        openZone("601", "九州仙途");
        String spam = "出售满级账号，价格私聊。";
        assertTrue(driver.scrollTo("app_common_load_listview", spam));
        View row = driver.find(spam);
        while (row.findViewById(R.id.post_list_item_more_iv) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.post_list_item_more_iv).performClick();
        driver.settle(500);
        assertTrue(driver.tap("youxi_item_pw_delteTv"));
        assertTrue(driver.tap("delete_posts_sureTv"));
        assertTrue(driver.settleUntil(() -> CommunityEndpoints.posts(p -> p.content.equals(spam)).isEmpty()));
    }
}
