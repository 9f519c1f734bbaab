package com.norrifen.modifysbapp.activity;

import static com.norrifen.modifysbapp.activity.GiftJobsTest.call;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.newUser;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.open;
import static com.norrifen.modifysbapp.activity.GiftJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The scratch-card lottery and my prizes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrizeJobsTest {

    /** Scratches three lines across the card. */
    private static void scratch(AppDriver app) {
        View card = app.find("prize_scrathview");
        float w = card.getWidth() - 10;
        float h = card.getHeight();
        app.drag("prize_scrathview", 10, h / 6, w, h / 6, w, h / 2, 10, h / 2, 10, h * 5 / 6, w, h * 5 / 6);
    }

    @Test
    public void aScratchedCardIsAPrizeClaimedWithPhoneAndQq() {
        AppDriver app = newUser();
        open(app, PrizeActivity.class);
        assertEquals("你的抽奖机会：3次", text(app, "prize_chance_tv"));
        String card = text(app, "prize_content_tv");
        scratch(app);
        assertTrue(app.settleUntil(() -> app.find("prize_write_sure_tv") != null));
        assertEquals("你的抽奖机会：2次", text(app, "prize_chance_tv"));
        app.type("prize_write_phone_et", "13812345678");
        app.type("prize_write_qq_et", "12345");
        app.tap("prize_write_sure_tv");
        assertTrue(app.takeLog().contains("信息提交成功"));

        app.tap("prize_my_tv");
        assertEquals(PrizeListActivity.class, app.current().getClass());
        assertTrue(card.contains(text(app, "prize_list_item_name_tv")));
        assertEquals("处理中", text(app, "prize_list_item_status_tv"));
    }

    @Test
    public void withNoChancesLeftTheCardSaysSoEachTimeAndPrizesAwaitTheirContact() {
        AppDriver app = newUser();
        String[] user = {"userid", PrefsUtils.getString("uid"), "crc", PrefsUtils.getString("crc"), "imie", "x"};
        for (int i = 0; i < 3; i++) {
            // the day's three cards, scratched on another phone of the user's
            JSONObject prize = call(AppConstants.prizePath, user).getJSONObject("prize");
            assertEquals(0, call(AppConstants.getPrizePath, "userid", user[1], "crc", user[3], "a", prize.getString("a"))
                    .getIntValue("error"));
        }
        open(app, PrizeActivity.class);
        assertEquals("你的抽奖机会：0次", text(app, "prize_chance_tv"));
        for (int i = 0; i < 2; i++) {
            scratch(app);
            assertNotNull(app.find("确定"));
            app.tap("确定");
        }

        app.tap("prize_my_tv");
        assertEquals("领取", text(app, "prize_list_item_status_tv"));
        app.tap("prize_list_item_status_tv");
        app.type("prize_write_phone_et", "13812345678");
        app.type("prize_write_qq_et", "12345");
        app.tap("prize_write_sure_tv");
        assertTrue(app.takeLog().contains("信息提交成功"));
    }
}
