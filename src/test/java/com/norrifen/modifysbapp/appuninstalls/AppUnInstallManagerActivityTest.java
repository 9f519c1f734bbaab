package com.norrifen.modifysbapp.appuninstalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppUnInstallManagerActivityTest {

    @Test
    public void asksTheSystemToRemoveTheAppAndDropsItsRowOnceRemoved() {
        AppDriver driver = open();
        View row = row(driver, "示例游戏");
        assertEquals("大小：4M", text(row.findViewById(R.id.app_uninstall_item_size_tv)));
        row.findViewById(R.id.down_app_item_button).performClick();
        driver.settle(1000);
        assertTrue(driver.takeLog().contains("act=android.intent.action.DELETE") );

        driver.removePackage("com.ex.game");
        assertNull(row(driver, "示例游戏"));
        assertTrue(row(driver, "象棋") != null);
    }

    @Test
    public void batchUninstallNeedsAChoiceThenAsksForEachChosenApp() {
        AppDriver driver = open();
        driver.tap("app_uninstall_oneKey_uninstall_button");
        assertTrue(driver.takeLog().contains("请选择要卸载的应用"));

        row(driver, "示例游戏").performClick();
        row(driver, "象棋").performClick();
        // a single uninstall drops the whole choice, ticks included, so both are picked afresh
        row(driver, "象棋").findViewById(R.id.down_app_item_button).performClick();
        driver.settle(1000);
        row(driver, "示例游戏").performClick();
        row(driver, "象棋").performClick();
        driver.takeLog();
        driver.tap("app_uninstall_oneKey_uninstall_button");
        String log = driver.takeLog();
        assertTrue(log.contains("package:com.ex.game") && log.contains("package:com.ex.chess"));
        assertFalse(log.contains("package:" + RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void removingAnAppKeepsTheAppWhosePackageIsPartOfItsOwn() {
        AppDriver driver = new AppDriver();
        driver.installPackage("com.ex.game", "示例游戏", 4 << 20);
        driver.installPackage("com.ex.gamepro", "示例游戏专业版", 2 << 20);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppUnInstallManagerActivity.class));
        row(driver, "示例游戏专业版").findViewById(R.id.down_app_item_button).performClick();
        driver.settle(1000);

        driver.removePackage("com.ex.gamepro");
        assertNull(row(driver, "示例游戏专业版"));
        assertTrue(row(driver, "示例游戏") != null);
    }

    private static AppDriver open() {
        AppDriver driver = new AppDriver();
        driver.installPackage("com.ex.game", "示例游戏", 4 << 20);
        driver.installPackage("com.ex.chess", "象棋", 1 << 20);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppUnInstallManagerActivity.class));
        driver.takeLog();
        return driver;
    }

    /** The list row showing this app's name, or null. */
    private static View row(AppDriver driver, String name) {
        ListView list = (ListView) driver.find("pull_refresh_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.app_uninstall_item_title_tv);
            if (title != null && name.equals(text(title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }
}
