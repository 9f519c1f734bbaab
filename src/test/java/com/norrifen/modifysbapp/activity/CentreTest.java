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

/** The reward centre (opened by nothing in the app): the user's tasks and how far they got. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CentreTest {

    @Test
    public void rewardCentreListsTheTasksWithProgress() {
        TestSupport.startServer();
        AppDriver app = new AppDriver();
        app.launch();
        app.start(new Intent(RuntimeEnvironment.getApplication(), CentreActivity.class));
        assertTrue(app.settleUntil(() -> app.find("发表一篇帖子") != null));
        assertNotNull(app.find("0/3"));
        assertNotNull(app.find("关注一位玩家"));
    }
}
