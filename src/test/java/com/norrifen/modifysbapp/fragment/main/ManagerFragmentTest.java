package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.activity.SettingActivity;
import com.norrifen.modifysbapp.activity.UserSettingActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older main screen's manager tab: the signed-in user's card and its entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManagerFragmentTest {

    @Test
    public void showsTheUsersCardAndItsEntriesOpenTheirPages() {
        TestSupport.startServer();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.vqsgame.g1017";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "狂野飙车";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("管理");
        TextView nick = (TextView) driver.find("main_managerf_nick_name_tv");
        assertTrue(driver.settleUntil(() -> nick.getText().length() > 0));
        assertEquals(PrefsUtils.getString("un"), nick.getText().toString());
        // my games: the installed catalogue game
        RecyclerView games = (RecyclerView) driver.find("main_managerf_one_recyclerview");
        assertTrue(driver.settleUntil(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 1));
        driver.tap("manager_cat_share_ly");
        assertTrue(driver.current() instanceof MyWebViewActivity);
        assertEquals(AppConstants.shareUrl + PrefsUtils.getString("uid") + "&crc=" + PrefsUtils.getString("crc"),
                driver.current().getIntent().getStringExtra("url"));
        driver.back();
        driver.tap("main_managerf_setting_iv");
        assertTrue(driver.current() instanceof SettingActivity);
    }

    @Test
    public void aPhoneUsersCardShowsTheNextLevelsPointsAndItsProfileTheBoundPhone() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        TestSupport.logIn(driver, "13900000005", "xiaolu2026");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("管理");
        TextView experience = (TextView) driver.find("main_managerf_experience_tv");
        // a level-2 user with no points yet
        assertTrue(driver.settleUntil(() -> "经验值：0/300".equals(experience.getText().toString())));
        driver.tap("posts_item_userIcon");
        assertTrue(driver.current() instanceof UserSettingActivity);
        assertEquals("已绑定手机号码", ((TextView) driver.find("userseting_mobileTv")).getText().toString());
    }
}
