package com.norrifen.modifysbapp.fragment.appcontent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.GameArchiveDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** A game's save archives: the server's list, one downloaded and used, and the player's own backup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentArchiveFragmentTest {

    @Test
    public void downloadsAnArchiveAndBacksUpTheInstalledGame() throws Exception {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivity.class).putExtra("appId", "1003"));
        assertTrue(driver.settleUntil(() -> driver.find("tv_guid5") != null));
        driver.tap("tv_guid5");
        assertTrue(driver.settleUntil(() -> driver.find("魔域传说 金币存档") != null));

        driver.tap("备份存档");
        assertTrue(driver.takeLog().contains("请先下载游戏"));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.vqsgame.g1003";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        File save = new File(Environment.getExternalStorageDirectory(), "Android/data/com.vqsgame.g1003/save.dat");
        save.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(save)) {
            out.write(new byte[]{1, 2, 3});
        }
        driver.tap("备份存档");
        assertTrue(driver.settleUntil(() -> ((TextView) driver.find("content_archive_updata")).getText().toString().startsWith("上次备份时间:")));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VQS/gamecache/1003/Mine.zip").length() > 0);

        driver.tap("魔域传说 金币存档");
        assertTrue(driver.current() instanceof GameArchiveDetailsActivity);
        driver.tap("downbutton");
        assertTrue(driver.settleUntil(() -> driver.find("使用") != null));
        // 使用: the archive goes into the game's folder
        File storage = Environment.getExternalStorageDirectory();
        driver.tap("downbutton");
        assertTrue(driver.settleUntil(() -> new File(storage, "Android/data/com.vqsgame.g1003/save/3002.dat").length() > 0));
    }
}
