package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.CommunityEndpoints;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screens a push notification opens, started as the push service does, with the message in key_message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTargetsTest {

    private AppDriver app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = new AppDriver();
    }

    private Intent pushed(Class<?> screen, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key_message", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void messagePushesOpenTheRepliesToTheUserAndTheSystemMessages() {
        CommunityEndpoints.Post post = CommunityEndpoints.posts(p -> p.content.startsWith("这款游戏的剧情太棒了")).get(0);
        CommunityEndpoints.Answer floor = post.replies.get(0);
        app.start(pushed(MessageActivity.class, post.userId));
        assertTrue(app.settleUntil(() -> app.find("my_msgf_listview") != null && app.scrollTo("my_msgf_listview", floor.content)));
        app.tap(floor.content);
        assertTrue(app.current() instanceof PostsDetailActivity);
        assertTrue(app.settleUntil(() -> app.find(post.content) != null));

        CommunityEndpoints.Post notice = CommunityEndpoints.posts(p -> p.system).get(0);
        app.start(pushed(MessageforAdminActivity.class, post.userId));
        assertEquals(1, ((ViewPager) app.find("mymsg_viewpager")).getCurrentItem());
        assertTrue(app.settleUntil(() -> app.find(notice.content) != null));

        app.start(pushed(PostsDetailActivity.class, notice.id));
        assertTrue(app.settleUntil(() -> app.find(notice.content) != null));
        // without a phone login, replies are refused on the spot
        app.type("emoji_content_Et", "想回复一下");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.takeLog().contains("功能开发中..."));

        // a post that is gone shows the error layout
        app.start(pushed(PostsDetailActivity.class, "999999"));
        assertNotNull(app.find("postdetail_error_layout"));
    }

    @Test
    public void aPushedActivityPageGetsTheSessionChecksum() {
        app.launch();
        // the push comes once the app has signed in
        assertTrue(app.settleUntil(() -> !PrefsUtils.getString("crc").isEmpty()));
        app.start(pushed(WebViewActivity3.class, AppConstants.apiHost + "/web/tui.php"));
        WebView page = (WebView) app.current().findViewById(com.norrifen.modifysbapp.R.id.mwebview);
        assertEquals(AppConstants.apiHost + "/web/tui.php?crc=" + PrefsUtils.getString("crc"), shadowOf(page).getLastLoadedUrl());
    }
}
