package com.norrifen.modifysbapp.activity;

import static com.norrifen.modifysbapp.activity.GiftJobsTest.newUser;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.open;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.text;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

/** The coin shop: goods, comment-box skins and medals for coins; hot activities and their replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelfareShopTest {

    /** The shop's balance line as a number. */
    private static double balance(AppDriver app) {
        return Double.parseDouble(text(app, "wel_fare_head_money_tv").replace("当前金币：", ""));
    }

    /** Taps the view with this id in the row of the given list (a RecyclerView) at this position. */
    private static TextView tapInRow(AppDriver app, String list, int position, int id) {
        TextView view = (TextView) ((RecyclerView) app.find(list)).getChildAt(position).findViewById(id);
        view.performClick();
        app.settle(1000);
        return view;
    }

    @Test
    public void skinsAndMedalsAreBoughtForCoinsAndTheBalanceFalls() {
        AppDriver app = newUser();
        user().coins = 100;
        open(app, WelfareActivity.class);
        assertEquals("当前金币：100", text(app, "wel_fare_head_money_tv"));
        assertNotNull(app.find("Q币10个"));
        assertEquals("星空评论框", text(app, "wel_fare_comment_name_tv"));
        TextView skin = tapInRow(app, "wel_fare_comment_recyclerview", 0, R.id.wel_fare_comment_get_tv);
        assertTrue(app.takeLog().contains("兑换成功"));
        assertEquals("使用", skin.getText().toString());
        assertEquals(80, balance(app), 0);
        tapInRow(app, "wel_fare_comment_recyclerview", 0, R.id.wel_fare_comment_get_tv);
        assertEquals("已使用", skin.getText().toString());
        assertEquals(80, user().coins);

        TextView medal = tapInRow(app, "wel_fare_honor_recyclerview", 0, R.id.wel_fare_honor_get_tv);
        assertEquals("恭喜你获得见习骑士", text(app, "get_honor_contentdes_tv"));
        assertEquals("已拥有", medal.getText().toString());
        assertEquals(70, balance(app), 0);
        assertEquals(70, user().coins);
        app.back();

        app.tap("wel_fare_get_money_tv");
        assertEquals(GetMoneyActivity.class, app.current().getClass());
        app.back();
        open(app, WelfareActivity.class);
        assertEquals("已使用", text(app, "wel_fare_comment_get_tv"));
        assertEquals("已拥有", text(app, "wel_fare_honor_get_tv"));
    }

    @Test
    public void goodsAreExchangedForACodeOrPostedAndTooFewCoinsLeadToTasks() {
        AppDriver app = newUser();
        user().coins = 100;
        open(app, WelfareActivity.class);
        app.pick("welfare_recyclerview", 1);
        assertEquals(WelfareContentActivity.class, app.current().getClass());
        assertEquals("Q币10个", text(app, "welfare_content_name_tv"));
        assertEquals("剩余:20个", text(app, "welfare_content_surplus_tv"));
        assertEquals(2, ((ViewPager) app.find("welfare_content_viewpager")).getAdapter().getCount());
        app.tap("welfare_content_exchange");
        assertEquals("恭喜您，获得Q币10个", text(app, "game_getgift_second_title_tv"));
        String code = text(app, "game_getgift_code_content_tv").replace("兑换码:", "");
        app.tap("game_getgift_copy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.tap("game_getgift_close_iv");
        assertTrue(app.settleUntil(() -> "剩余:19个".equals(text(app, "welfare_content_surplus_tv"))));
        assertEquals(70, user().coins);
        app.back();
        app.back();
        open(app, WelfareActivity.class);
        assertEquals("当前金币：70", text(app, "wel_fare_head_money_tv"));

        // a T-shirt is posted: the phone number the form asks for
        open(app, WelfareContentActivity.class, "gifId", "302");
        assertEquals("骑士定制T恤", text(app, "welfare_content_name_tv"));
        app.tap("welfare_content_exchange");
        app.type("send_comment_phone", "1381234");
        app.tap("dialog_downX");
        assertTrue(app.takeLog().contains("手机号码不能为空,或号码输入有误"));
        app.type("send_comment_phone", "13812345678");
        app.type("send_comment_weixin", "knight");
        app.type("send_comment_qq", "12345");
        app.tap("dialog_downX");
        assertTrue(app.takeLog().contains("领取成功，等待客服和您联系"));
        assertEquals(30, user().coins);
        assertEquals("剩余:4个", text(app, "welfare_content_surplus_tv"));

        open(app, WelfareContentActivity.class, "gifId", "303");
        assertEquals("100", text(app, "welfare_content_amount_tv"));
        app.tap("welfare_content_exchange");
        app.tap("dialog_no_glod_earn_money_tv");
        assertEquals(TaskDownActivity.class, app.current().getClass());
        assertEquals(30, user().coins);
    }

    @Test
    public void hotActivitiesArePagedRunningOrEndedAndOpenTheirPage() {
        AppDriver app = newUser();
        open(app, HotActivityActivity.class);
        assertEquals("晒截图赢Q币", text(app, "hot_title"));
        assertEquals("2026-11-01到2027-06-30", text(app, "hot_starttime"));
        assertEquals("进行中", text(app, "hot_state"));
        assertTrue(app.scrollTo("pull_refresh_list", "三国霸业攻城战"));
        View ended = (View) app.find("三国霸业攻城战").getParent();
        assertEquals("已结束", ((TextView) ended.findViewById(R.id.hot_state)).getText().toString());
        assertEquals("没有更多了", text(app, "footer_hint_text"));
        app.pick("pull_refresh_list", 1);
        assertEquals(SysActivityActivity.class, app.current().getClass());
        assertEquals("4", app.current().getIntent().getStringExtra("activityId"));
    }

    @Test
    public void anActivityTakesARepliesWithAPhotoAndPaysForItsShareOnce() throws IOException {
        AppDriver app = newUser();
        open(app, SysActivityActivity.class, "activityId", "4");
        WebView page = (WebView) app.find("sys_activity_webwiew");
        assertEquals(AppConstants.activityShowUrl + "4", shadowOf(page).getLastLoadedUrl());

        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "score.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.addPicture(photo);
        app.tap("emoji_content_keyboardIv");
        app.pick("emoji_content_gridview", 0);
        app.tap("album_toggleBtn");
        app.tap("完成(1/4)");
        assertEquals(SysActivityActivity.class, app.current().getClass());
        app.type("emoji_content_Et", "我的最高分");
        app.tap("emoji_content_sendBtn");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("回复成功")));
        String html;
        try (Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        assertTrue(html.contains("我的最高分"));
        assertTrue(html.contains("/activity/picture?id="));

        int coins = user().coins;
        app.tap("title_layout_share_iv");
        app.tap("share_to_qq");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("分享成功，金币+5")));
        app.tap("title_layout_share_iv");
        app.tap("share_to_weixin");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("[toast] 分享成功\n")));
        assertEquals(coins + 5, user().coins);
    }

    @Test
    public void anActivityPagesNamesAndPicturesOpenTheUserAndTheViewer() {
        AppDriver app = newUser();
        open(app, SysActivityActivity.class, "activityId", "4");
        // a reply's name calls the page's bridge: one's own page, or the other user's
        assertTrue(app.js("activity", "Jump2Person", PrefsUtils.getString("uid")));
        assertEquals(ActivityPersonal.class, app.current().getClass());
        app.back();
        String other = Users.store().create("玩家").id;
        assertTrue(app.js("activity", "Jump2Person", other));
        assertEquals(OtherPersonalTrendsActivity.class, app.current().getClass());
        assertEquals(other, app.current().getIntent().getStringExtra("userid"));
        // the same page on the interactive-post screen: a reply's picture opens the viewer
        open(app, PostInteractiveActivity.class, "postid", "4");
        String picture = AppConstants.apiHost + "/activity/picture?id=1";
        assertTrue(app.js("cards", "ImgBrowser", picture));
        assertEquals(ImgScannActivity.class, app.current().getClass());
        assertEquals(Collections.singletonList(picture), app.current().getIntent().getStringArrayListExtra("imageUrls"));
    }
}
