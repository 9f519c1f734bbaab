package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.CommunityEndpoints;
import com.norrifen.stubserver.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Posts, replies, messages and profiles, as users who logged in with their phones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    private AppDriver app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = new AppDriver();
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private void logIn(String phone, String password) {
        TestSupport.logIn(app, phone, password);
    }

    private CommunityEndpoints.Post post(String content) {
        return CommunityEndpoints.posts(p -> p.content.startsWith(content)).get(0);
    }

    /** The detail screen takes one send in 2.5 s of wall-clock time. */
    private static void pauseBetweenSends() {
        try {
            Thread.sleep(2600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void replyToAPostThenItsAuthorSeesItInMessages() {
        CommunityEndpoints.Post post = post("这款游戏的剧情太棒了");
        logIn("13900000003", "daxiong2026");
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id).putExtra("master", post.userId));
        app.type("emoji_content_Et", "我也觉得不错，打算通关二周目");
        app.tap("emoji_content_emojiIv");
        app.pick("emoji_gridview", 0);
        app.tap("emoji_content_sendBtn");
        assertTrue(app.takeLog().contains("回复成功"));
        String sent = "我也觉得不错，打算通关二周目[e]" + com.norrifen.modifysbapp.util.ListViewUtil.emojiNames[0] + "[/e]";
        assertEquals(sent, post.replies.get(post.replies.size() - 1).content);
        assertTrue(app.scrollTo("posts_detail_listview", sent));

        // a comment on another's floor goes to that floor and its author; the next send is a floor again
        CommunityEndpoints.Answer floor = post.replies.get(1);
        assertTrue(app.scrollTo("posts_detail_listview", floor.content));
        app.tap(floor.content);
        pauseBetweenSends();
        app.type("emoji_content_Et", "加精辛苦了");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.settleUntil(() -> !floor.comments.isEmpty()));
        assertEquals(floor.userId, floor.comments.get(0).toUserId);
        assertTrue(app.scrollTo("posts_detail_listview", "大熊: 加精辛苦了"));
        pauseBetweenSends();
        app.type("emoji_content_Et", "再来一层楼");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.settleUntil(() -> "再来一层楼".equals(post.replies.get(post.replies.size() - 1).content)));

        // a name in a comment opens that user's page; my own name opens nothing
        CommunityEndpoints.Answer comment = post.replies.get(0).comments.get(0);
        Users.User author = Users.store().byId(comment.userId);
        String line = author.nickname + " 回复" + Users.store().byId(comment.toUserId).nickname + ": " + comment.content;
        assertTrue(app.scrollTo("posts_detail_listview", line));
        android.widget.TextView lineView = (android.widget.TextView) app.find(line);
        android.text.style.ClickableSpan[] names = ((android.text.Spanned) lineView.getText()).getSpans(
                0, line.length(), android.text.style.ClickableSpan.class);
        names[1].onClick(lineView);
        app.settle(1000);
        assertTrue(app.current() instanceof PostsDetailActivity);
        names[0].onClick(lineView);
        app.settle(1000);
        assertTrue(app.current() instanceof OtherPersonalTrendsActivity);
        assertTrue(app.settleUntil(() -> app.find(author.sign) != null));

        logIn("13900000002", "alialiali01");
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id).putExtra("master", post.userId));
        app.tap("gpost_list_item_userIcon_iv");
        assertTrue(app.current() instanceof ActivityPersonal);
        app.tap("rl_message");
        assertTrue(app.settleUntil(() -> app.find(sent) != null));
    }

    @Test
    public void tappingThePostAboveItsRepliesKeepsTheScreen() {
        CommunityEndpoints.Post post = post("这款游戏的剧情太棒了");
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id).putExtra("master", post.userId));
        assertTrue(app.settleUntil(() -> app.find(post.content) != null));
        android.widget.ListView replies = (android.widget.ListView) app.find("posts_detail_listview");
        assertTrue(app.pick("posts_detail_listview", replies.getPositionForView(app.find(post.content))));
        assertTrue(app.current() instanceof PostsDetailActivity);
        assertNotNull(app.find(post.content));
    }

    @Test
    public void myProfileEditsTheNicknameAndFollowsAnotherUser() {
        CommunityEndpoints.Post post = post("这款游戏的剧情太棒了");
        logIn("13900000002", "alialiali01");
        Users.User me = Users.store().byId(PrefsUtils.getString("uid"));
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id).putExtra("master", post.userId));
        app.tap("gpost_list_item_userIcon_iv");
        assertTrue(app.settleUntil(() -> app.find(me.nickname) != null));
        app.tap("llll");
        app.tap("rl_user_name");
        app.type("et_set_name", "狐狸");
        app.tap("title_layout_send_iv");
        assertTrue(app.settleUntil(() -> "狐狸".equals(me.nickname)));
        assertTrue(app.settleUntil(() -> app.find("狐狸") != null));
        // a new avatar from the gallery
        app.addPicture(picture("me.jpg"));
        app.tap("rl_user_face");
        app.answer(android.app.Activity.RESULT_OK, new Intent().setData(AppDriver.pictureUri(0)));
        assertTrue(app.settleUntil(() -> !me.avatar.isEmpty()));
        app.back();
        app.back();

        // another user's page, from their floor's avatar: follow them, then they are in my follow list
        Users.User other = Users.store().byId(post.replies.get(1).userId);
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id).putExtra("master", post.userId));
        assertTrue(app.scrollTo("posts_detail_listview", post.replies.get(1).content));
        tapInRow(post.replies.get(1).content, "posts_item_userIcon");
        assertTrue(app.settleUntil(() -> app.find(other.sign) != null));
        app.tap("other_person_attention_iv");
        assertTrue(app.settleUntil(() -> me.follows.contains(other.id)));
        app.tap("other_person_attention_iv");
        assertTrue(app.settleUntil(() -> !me.follows.contains(other.id)));
        assertEquals(com.norrifen.modifysbapp.R.drawable.app_attention2, shadowOf(
                ((android.widget.ImageView) app.find("other_person_attention_iv")).getDrawable()).getCreatedFromResId());
        app.tap("other_person_attention_iv");
        assertTrue(app.settleUntil(() -> me.follows.contains(other.id)));
        app.back();
        assertTrue(app.scrollTo("posts_detail_listview", "gpost_list_item_userIcon_iv"));
        app.tap("gpost_list_item_userIcon_iv");
        app.tap("tv_attention");
        assertTrue(app.current() instanceof GuanzhuActivity);
        assertTrue(app.settleUntil(() -> app.find(other.nickname) != null));
        assertNotNull(app.find("关注的人:" + me.follows.size()));
        // what the users I follow wrote
        app.back();
        app.tap("rl_updates");
        assertTrue(app.settleUntil(() -> app.find(post("新手求问").content) != null));
    }

    @Test
    public void unfollowingAndFollowingAgainShowsTheFansTheServerCounts() {
        logIn("13900000002", "alialiali01");
        // 阿狸 follows 大熊, who wrote the first floor
        Users.User followed = Users.store().byId(post("这款游戏的剧情太棒了").replies.get(0).userId);
        app.start(intent(OtherPersonalTrendsActivity.class).putExtra("userid", followed.id));
        assertTrue(app.settleUntil(() -> app.find(followed.sign) != null));
        app.tap("other_person_attention_iv");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("取消关注")));
        app.tap("other_person_attention_iv");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("关注成功")));
        assertNotNull(app.find("粉丝" + followed.fansCount));
    }

    @Test
    public void publishAPostThatShowsInMyPosts() {
        logIn("13900000003", "daxiong2026");
        app.start(intent(PublishActivity.class).putExtra("catid", "0"));
        app.type("public_contentEt", "太短了");
        app.tap("title_layout_send_iv");
        assertTrue(app.takeLog().contains("发表的内容不能为空,且字数不少于10字"));
        pauseBetweenSends();
        app.addPicture(picture("team.jpg"));
        app.pick("public_img_gridview", 0);
        assertTrue(app.current() instanceof com.norrifen.modifysbapp.imgscann.AlbumActivity);
        app.tap("album_toggleBtn");
        app.tap("完成(1/4)");
        assertTrue(app.current() instanceof PublishActivity);
        app.type("public_contentEt", "周末组队刷副本，有没有一起的朋友？");
        app.tap("title_layout_send_iv");
        assertTrue(app.settleUntil(() -> !(app.current() instanceof PublishActivity)));
        assertEquals(PrefsUtils.getString("uid"), post("周末组队刷副本").userId);
        assertEquals(1, post("周末组队刷副本").pics.split(",").length);

        app.start(intent(PostsDetailActivity.class).putExtra("postid", post("周末组队刷副本").id));
        app.tap("gpost_list_item_userIcon_iv");
        app.tap("tv_posts");
        assertTrue(app.settleUntil(() -> app.find("周末组队刷副本，有没有一起的朋友？") != null));

        // its detail: like it, collect it, report it, delete it
        CommunityEndpoints.Post mine = post("周末组队刷副本");
        app.tap("周末组队刷副本，有没有一起的朋友？");
        assertTrue(app.current() instanceof PostsDetailActivity);
        app.tap("gpost_list_item_praise_layout");
        assertTrue(app.settleUntil(() -> mine.support == 1));
        app.tap("gpost_list_item_more_iv");
        app.tap("收藏话题");
        assertTrue(app.takeLog().contains("收藏成功"));
        app.tap("gpost_list_item_more_iv");
        app.tap("youxi_item_pw_jubaoTv");
        assertTrue(app.takeLog().contains("举报成功"));
        app.tap("gpost_list_item_delete_iv");
        app.tap("delete_posts_sureTv");
        assertTrue(app.takeLog().contains("删除成功"));
        assertTrue(app.settleUntil(() -> CommunityEndpoints.posts(p -> p == mine).isEmpty()));
    }

    @Test
    public void answerACommentInAUsersPostList() {
        CommunityEndpoints.Post post = post("这款游戏的剧情太棒了");
        CommunityEndpoints.Answer comment = post.replies.get(0).comments.get(0);
        logIn("13900000003", "daxiong2026");
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id));
        app.tap("gpost_list_item_userIcon_iv");
        String line = Users.store().byId(comment.userId).nickname + " 回复" + Users.store().byId(comment.toUserId).nickname
                + ": " + comment.content;
        assertTrue(app.scrollTo("post_trends_listview", line));
        app.tap(line);
        app.type("emoji_content_Et", "结局确实意外");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.settleUntil(() -> post.replies.get(0).comments.size() > 1));
        CommunityEndpoints.Answer answer = post.replies.get(0).comments.get(post.replies.get(0).comments.size() - 1);
        assertEquals("结局确实意外", answer.content);
        assertEquals(comment.userId, answer.toUserId);
    }

    @Test
    public void followAFanBackFromMyFansList() {
        CommunityEndpoints.Post post = post("新手求问");
        logIn("13900000003", "daxiong2026");
        Users.User me = Users.store().byId(PrefsUtils.getString("uid"));
        Users.User fan = Users.store().fans(me).get(0);
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id));
        app.tap("gpost_list_item_userIcon_iv");
        app.tap("tv_fans");
        assertTrue(app.settleUntil(() -> app.find("我的粉丝:" + Users.store().fans(me).size()) != null));
        assertTrue(app.scrollTo("pull_refresh_list1", fan.nickname));
        tapInRow(fan.nickname, "tv_guan");
        assertTrue(app.settleUntil(() -> me.follows.contains(fan.id)));

        // the older profile card (opened by nothing in the app) unfollows
        app.start(intent(OtherPersonalActivity.class).putExtra("userid", fan.id));
        assertTrue(app.settleUntil(() -> app.find(fan.nickname) != null));
        app.tap("other_guanzhu_bt");
        assertTrue(app.settleUntil(() -> !me.follows.contains(fan.id)));
    }

    @Test
    public void eachFloorLoadsItsOwnNextComments() throws Exception {
        CommunityEndpoints.Post post = post("新手求问");
        Users.User ali = Users.store().byMobile("13900000002");
        Users.User helper = Users.store().byMobile("13900000001");
        String[] floors = {say(ali, post.id, "", "楼A：多做日常"), say(ali, post.id, "", "楼B：多刷副本")};
        for (int i = 1; i <= 11; i++) {
            say(helper, post.id, floors[0], "A" + i);
            say(helper, post.id, floors[1], "B" + i);
        }
        app.start(intent(PostsDetailActivity.class).putExtra("postid", post.id));
        String line = helper.nickname + " 回复" + ali.nickname + ": ";
        for (String floor : new String[]{"楼A：多做日常", "楼B：多刷副本"}) {
            assertTrue(app.scrollTo("posts_detail_listview", floor));
            tapInRow(floor, "posts_item_checkmoreTv");
            assertTrue(app.settleUntil(() -> app.scrollTo("posts_detail_listview", line + floor.charAt(1) + "11")));
        }
    }

    /** Another user writes a floor on a post (floorId "") or a comment on a floor, as their app does. */
    private static String say(Users.User user, String postId, String floorId, String content) throws Exception {
        java.net.HttpURLConnection request = (java.net.HttpURLConnection) new java.net.URL(
                com.norrifen.modifysbapp.config.AppConstants.apiHost + com.norrifen.modifysbapp.config.AppConstants.cardReplyPath).openConnection();
        request.setDoOutput(true);
        request.getOutputStream().write(("userid=" + user.id + "&crc=" + user.crc + "&commentid=" + postId + "&comment_id=" + floorId
                + "&content=" + java.net.URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        try (java.util.Scanner body = new java.util.Scanner(request.getInputStream(), "UTF-8")) {
            return com.alibaba.fastjson.JSON.parseObject(body.useDelimiter("\\A").next()).getString("commentid");
        }
    }

    @Test
    public void replyOnAnActivityPageShowsOnThePage() throws Exception {
        logIn("13900000003", "daxiong2026");
        app.start(intent(PostInteractiveActivity.class).putExtra("postid", "3"));
        app.type("emoji_content_Et", "已报名冲级赛");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("回复成功")));
        String page = com.norrifen.modifysbapp.config.AppConstants.activityShowUrl + "3";
        assertEquals(page, shadowOf((android.webkit.WebView) app.find("sys_activity_webwiew")).getLastLoadedUrl());
        try (java.util.Scanner body = new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
            assertTrue(body.useDelimiter("\\A").next().contains("已报名冲级赛"));
        }
    }

    @Test
    public void reviewAGameWithStars() {
        logIn("13900000003", "daxiong2026");
        app.start(intent(CommentActivity.class).putExtra("gameId", "1003").putExtra("hub_id", "0"));
        app.type("public_contentEt", "画面很好，操作也顺手，推荐");
        app.tap("public_submit_tv");
        assertTrue(app.takeLog().contains("请给应用评分"));
        pauseBetweenSends();
        // a finger across the stars to three quarters of the bar: rounded up to 4
        android.view.View stars = app.find("public_score_ratingbar");
        app.drag("public_score_ratingbar", 5, stars.getHeight() / 2f, stars.getWidth() * 0.75f, stars.getHeight() / 2f);
        app.tap("public_submit_tv");
        assertTrue(app.settleUntil(() -> !(app.current() instanceof CommentActivity)));
        CommunityEndpoints.Post review = post("画面很好");
        assertEquals("1003", review.gameId);
        assertEquals("4", review.score);
    }

    /** A photo file, as the camera leaves one. */
    private static java.io.File picture(String name) {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Taps the view with this id name in the list row that shows this text. */
    private void tapInRow(String text, String id) {
        android.view.View view = app.find(text);
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (android.view.View) view.getParent();
        }
        view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName())).performClick();
        app.settle(1000);
    }
}
