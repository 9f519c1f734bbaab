package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reward centre (opened by nothing in the app): the invitation awards and how far the user got. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CentreTest {

    @Test
    public void rewardCentreListsTheTasksWithProgress() {
        TestSupport.startServer();
        AppDriver app = new AppDriver();
        app.launch();
        app.start(new Intent(RuntimeEnvironment.getApplication(), CentreActivity.class));
        assertTrue(app.settleUntil(() -> app.find("邀请1位好友") != null));
        assertNotNull(app.find("0/3"));
        assertNotNull(app.find("6元首充红包"));
    }
}
