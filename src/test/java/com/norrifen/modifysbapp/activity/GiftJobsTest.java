package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

/** Gift codes: claim one (coins debited, once), my codes, the gift lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GiftJobsTest {

    /** The app opened on a device it has never seen, so the server makes a new user for it. */
    static AppDriver newUser() {
        TestSupport.startServer();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString());
        AppDriver app = new AppDriver();
        app.launch();
        assertTrue(app.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        return app;
    }

    static Users.User user() {
        return Users.store().byId(PrefsUtils.getString("uid"));
    }

    /** A request from another device straight to the server, its form posted; its JSON answer. */
    static JSONObject call(String path, String... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            URLConnection connection = new URL(System.getProperty("vqs.server") + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return JSON.parseObject(in.useDelimiter("\\A").next());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static Activity open(AppDriver app, Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity activity = app.start(intent);
        assertEquals(screen, activity.getClass());
        return activity;
    }

    /** The text of the view with this id, once it is there and has one. */
    static String text(AppDriver app, String id) {
        assertTrue(id, app.settleUntil(() -> app.find(id) != null && ((TextView) app.find(id)).getText().length() > 0));
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void aGiftCodeIsClaimedOnceForItsCoinsAndListedInMyGifts() {
        AppDriver app = newUser();
        int coins = user().coins;
        open(app, GameGiftDetailsActivity.class, "gifId", "503");
        assertTrue(app.settleUntil(() -> "领取".equals(text(app, "tv_ling"))));
        // a second page on the same gift, claimed first; the first page is then out of date
        open(app, GameGiftDetailsActivity.class, "gifId", "503");
        assertTrue(app.settleUntil(() -> "50".equals(text(app, "tv_num"))));
        app.tap("tv_ling");
        String code = text(app, "game_getgift_code_content_tv").replace("兑换码: ", "");
        assertEquals("剩余:49", text(app, "tv_num"));
        assertEquals(coins - 5, user().coins);
        app.tap("game_getgift_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.tap("game_getgift_close_iv");
        app.tap("tv_ling");
        assertTrue(app.takeLog().contains("您已经领取过了"));

        app.back();
        app.tap("tv_ling");
        app.settle(1500);
        assertNull("the server refuses a second claim", app.find("game_getgift_code_content_tv"));
        assertEquals("50", text(app, "tv_num"));
        assertEquals(coins - 5, user().coins);

        app.back();
        open(app, MyGiftActivity.class, "userId", PrefsUtils.getString("uid"));
        assertNotNull(app.find("激活码:" + code));
        app.tap("my_gift_copynameTv");
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.pick("mygift_comment_listview", 1);
        assertEquals(GameGiftDetailsActivity.class, app.current().getClass());
        assertEquals("已领取", text(app, "tv_ling"));
    }

    @Test
    public void sharingAClaimedGiftToQqEarnsTheShareReward() {
        AppDriver app = newUser();
        // a gift the other cases leave alone: the server keeps what is left of each gift
        open(app, GameGiftDetailsActivity.class, "gifId", "511");
        assertTrue(app.settleUntil(() -> "领取".equals(text(app, "tv_ling"))));
        app.tap("tv_ling");
        text(app, "game_getgift_code_content_tv");
        app.takeLog();

        app.tap("game_getgift_share_to_qq");
        assertEquals(GameGiftDetailsActivity.class, app.current().getClass());
        assertTrue(app.settleUntil(() -> app.takeLog().contains("分享成功")));
    }

    @Test
    public void aGamePagesGiftRowsClaimInPlaceAndOpenTheDetail() {
        AppDriver app = newUser();
        open(app, AppContentPagerActivity.class, "appId", "1005");
        assertEquals("拳皇对决格斗礼包", text(app, "detail_gift_item_name_tv"));
        assertEquals("剩余：100.0%", text(app, "detail_gift_item_surplus_tv"));
        app.tap("detail_gift_item_getgift");
        assertTrue(app.takeLog().contains("领取成功,请在个人中心-我的礼包中查看"));
        assertEquals("剩余：98.33%", text(app, "detail_gift_item_surplus_tv"));
        assertEquals("已领取", text(app, "detail_gift_item_getgift"));
        app.tap("detail_gift_item_name_tv");
        assertEquals(GameGiftDetailsActivity.class, app.current().getClass());
        assertEquals("已领取", text(app, "tv_ling"));
    }

    @Test
    public void tooFewCoinsShowTheNoGoldDialogWhichLeadsToTasks() {
        AppDriver app = newUser();
        open(app, GameGiftDetailsActivity.class, "gifId", "502");
        assertEquals("500", text(app, "tv_persent"));
        app.tap("tv_ling");
        assertNotNull(app.find("dialog_no_glod_earn_money_tv"));
        app.tap("dialog_no_glod_earn_money_tv");
        assertEquals(TaskDownActivity.class, app.current().getClass());
    }

    @Test
    public void allGamesGiftsArePagedAndOpenTheirDetail() {
        AppDriver app = newUser();
        open(app, GamegiftActivity.class);
        assertTrue(app.settleUntil(() -> app.find("九州仙途新手礼包") != null));
        // a page of 10, with the list's header and footer
        assertEquals(12, ((android.widget.AdapterView<?>) app.find("pull_refresh_list")).getCount());
        app.pick("pull_refresh_list", 3);
        assertEquals(GameGiftDetailsActivity.class, app.current().getClass());
        assertEquals("剑影江湖侠客礼包", text(app, "libao_name"));
    }

    @Test
    public void oneGamesGiftsAreListed() {
        AppDriver app = newUser();
        open(app, GiftGameActivity.class, "gameId", "1001", "gameName", "九州仙途");
        assertEquals("九州仙途新手礼包", text(app, "libao_name"));
        assertNotNull(app.find("九州仙途至尊礼包"));
        assertEquals("没有更多了", text(app, "footer_hint_text"));
    }
}
