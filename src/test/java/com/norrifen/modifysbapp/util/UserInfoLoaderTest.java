package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.WinActivity;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.stubserver.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserInfoLoaderTest {

    @Test
    public void theGamesWindowRefreshesTheDevicesUserSilently() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        PrefsUtils.putString2("uid", "");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), WinActivity.class));
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));

        Users.User user = Users.store().byId(PrefsUtils.getString("uid"));
        assertEquals(user.crc, PrefsUtils.getString("crc"));
        assertEquals(user.nickname, VqsApp.appState.getNickname());
        assertTrue(user.logins >= 1);
    }
}
