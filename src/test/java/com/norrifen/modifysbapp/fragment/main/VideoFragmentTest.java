package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.stubserver.Data;
import com.vc.play.mylibrary.PlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The video tab of the older main screen in review mode: videos with likes and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoFragmentTest {

    /** Starts the app while the server is in review mode, opens the older main screen's video tab. */
    private static AppDriver openVideos() {
        TestSupport.startServer();
        Data.file("shell").getJSONObject("systemInfo").put("shenghe", "1");
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
        } finally {
            Data.file("shell").getJSONObject("systemInfo").put("shenghe", "0");
        }
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("视频");
        assertTrue(driver.settleUntil(() -> driver.find("九州仙途 新版本实机演示") != null));
        return driver;
    }

    private static String text(AppDriver driver, String id) {
        return String.valueOf(((TextView) driver.find(id)).getText());
    }

    @Test
    public void aLikeCountsOnTheServer() {
        AppDriver driver = openVideos();
        int likes = Integer.parseInt(text(driver, "video_item_type1_num_tv"));
        View heart = driver.find("video_item_type1_praiseview");
        heart.performClick();
        // a second tap before the reply sends no second like
        heart.performClick();
        assertTrue(driver.settleUntil(() -> text(driver, "video_item_type1_num_tv").equals(String.valueOf(likes + 1))));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        driver.tap("视频");
        assertTrue(driver.settleUntil(() -> driver.find("九州仙途 新版本实机演示") != null));
        assertEquals(String.valueOf(likes + 1), text(driver, "video_item_type1_num_tv"));
    }

    @Test
    public void aVideoIsSharedWithItsLink() {
        AppDriver driver = openVideos();
        driver.tap("video_item_type1_share_iv");
        assertTrue(driver.tap("share_to_weixin"));
        String log = driver.takeLog();
        assertTrue(log.contains("/web/game?id=1001"));
    }

    @Test
    public void playingAVideoFetchesItsStreamAddress() {
        AppDriver driver = openVideos();
        ViewGroup player = (ViewGroup) driver.find("video_item_videoplayer");
        player.getChildAt(player.getChildCount() - 1).performClick();
        assertTrue(driver.settleUntil(() -> String.valueOf(PlayerConfig.currentUrl).endsWith("/video/file?id=701&t=mp4")));
    }
}
