package com.norrifen.modifysbapp.mobilephoneclears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MobilePhoneCacheClearActivityTest {

    @Test
    public void scansTheFourGroupsAndFreesWhatStaysTicked() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.cleanerFoldersAsOnADevice();
        driver.installPackage("com.ex.game", "示例游戏", 1 << 20);
        File appCache = driver.putFile("Android/data/com.ex.game/cache/a.bin", 300000);
        File appData = driver.putFile("Android/data/com.ex.game/files/save.dat", 5000);
        File tmp = driver.putFile("tencent/tmp/t.bin", 100000);
        // a log folder counts what it holds
        File log = driver.putFile("tencent/xlog/crash.txt", 50000);
        File leftover = driver.putFile("Android/data/com.gone.app/files/save.dat", 700000);
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MobilePhoneCacheClearActivity.class));
        assertTrue(driver.settleUntil(() -> "发现垃圾".equals(text(driver.find("mobile_phone_clear_state_tv")))));
        ExpandableListView groups = (ExpandableListView) driver.find("vqs_mobile_phone_clear_layout_listview");
        assertEquals("2项，共390.6K", groupText(groups, 0));
        assertEquals("1项，共48.8K", groupText(groups, 1));
        assertEquals("1项，共683.6K", groupText(groups, 3));

        // untick the leftover data of an app that is gone: it stays, the rest is freed
        groups.getChildAt(3).findViewById(R.id.moblie_phone_clear_item_select_iv).performClick();
        assertEquals("一键清理（439.5K）", text(driver.find("moblie_phone_one_key_clear_layout_iv")));
        driver.tap("moblie_phone_one_key_clear_layout_iv");
        assertTrue(driver.settleUntil(() -> driver.find("mobile_phone_clear_complete_tv") != null
                && text(driver.find("mobile_phone_clear_complete_tv")).contains("0.4")));
        assertFalse(appCache.exists() || tmp.exists() || log.exists());
        assertTrue(leftover.exists() && appData.exists());
    }

    private static String groupText(ExpandableListView groups, int position) {
        return text(groups.getChildAt(position).findViewById(R.id.vqs_mobile_phone_clear_total_text));
    }

    private static String text(View view) {
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }
}
