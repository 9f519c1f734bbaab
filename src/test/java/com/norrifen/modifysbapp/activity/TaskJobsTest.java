package com.norrifen.modifysbapp.activity;

import static com.norrifen.modifysbapp.activity.GiftJobsTest.newUser;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.open;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.text;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;

import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** Earning coins: the task hub, daily and special tasks, invite codes and awards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskJobsTest {

    @Test
    public void theHubShowsWhatTasksPayAndOpensThem() {
        AppDriver app = newUser();
        open(app, GetMoneyActivity.class);
        assertEquals("6个任务", text(app, "mrty_tv"));
        app.tap("specical_layout");
        assertEquals(SpecialTaskActivity.class, app.current().getClass());
        assertEquals("+10金币", text(app, "special_coinTv"));
        assertEquals("任务指导", text(app, "specia_task_down"));
        app.tap("specia_task_down");
        assertTrue(text(app, "rule_content_tv").contains("每日体验任务"));
    }

    @Test
    public void openingTheAppSignsInForTheDayAndSharingPays() {
        AppDriver app = newUser();
        open(app, EverydayActivity.class);
        assertEquals("已完成", text(app, "task_qiandao"));
        assertEquals("去完成", text(app, "task_sousuo"));
        int coins = user().coins;
        app.tap("task_fenxiang");
        app.tap("share_to_qq");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("分享成功金币+5")));
        assertEquals(coins + 5, user().coins);
    }

    @Test
    public void aDownloadedGameMarksTheDownloadTaskDone() {
        AppDriver app = newUser();
        assertTrue(app.settleUntil(() -> app.find("update_close_iv") != null));
        app.tap("update_close_iv");
        app.tap("新游");
        app.tap("btnDown");
        app.tap("确定");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("下载成功,金币+")));
        open(app, EverydayActivity.class);
        assertEquals("已完成", text(app, "task_down"));
    }

    @Test
    public void anotherUsersInviteCodePaysOnceAndAWrongOneIsRefused() {
        Users.User friend = Users.store().deviceLogin(UUID.randomUUID().toString(), "好友");
        AppDriver app = newUser();
        String mine = String.valueOf(860000 + Integer.parseInt(PrefsUtils.getString("uid")));
        int coins = user().coins;
        open(app, InvationCodeActivity.class);
        for (String wrong : new String[]{"123", mine}) {
            app.type("invatation_code_et", wrong);
            app.tap("invatation_submit_tv");
            assertTrue(app.takeLog().contains("邀请码错误"));
        }
        app.type("invatation_code_et", String.valueOf(860000 + Integer.parseInt(friend.id)));
        app.tap("invatation_submit_tv");
        assertTrue(app.takeLog().contains("恭喜获得：100金币"));
        assertEquals(coins + 100, user().coins);
        app.tap("invatation_submit_tv");
        assertTrue(app.takeLog().contains("邀请码错误"));
    }

    @Test
    public void anInviteAwardShowsTheCodeAndIsClaimedOnceItsFriendsCame() {
        AppDriver app = newUser();
        String mine = String.valueOf(860000 + Integer.parseInt(PrefsUtils.getString("uid")));
        open(app, CentreGiftActivity.class, "id", "1");
        assertEquals(mine, text(app, "centre_gift_invite_code_tv"));
        assertEquals("50金币", text(app, "centre_gift_des_tv").trim());
        app.back();
        Users.User friend = Users.store().deviceLogin(UUID.randomUUID().toString(), "好友");
        assertEquals(0, GiftJobsTest.call(AppConstants.inviteNumPath, "userid", friend.id, "crc", friend.crc, "num", mine)
                .getIntValue("error"));
        int coins = user().coins;
        open(app, CentreActivity.class);
        assertEquals("1/1", text(app, "centre_item_goal_tv"));
        app.tap("领取");
        assertEquals(coins + 50, user().coins);
        assertEquals("已领取", text(app, "centre_right_now_usebtn"));
        // bound again, as when the row scrolls back into view, it stays claimed
        ListAdapter adapter = app.listOf("centre_right_now_usebtn").getAdapter();
        ((BaseAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter))
                .notifyDataSetChanged();
        app.settle(200);
        assertEquals("已领取", text(app, "centre_right_now_usebtn"));
    }
}
