package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.IconInfo;
import com.norrifen.modifysbapp.util.IconDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IconManagerActivityTest {

    @Test
    public void addsAColumnFromTheServersMenuAndSavesIt() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        IconDao.getInstance().deleteAllIcons();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), IconManagerActivity.class));
        assertEquals(1, count(driver, "icon_manager_recyclerview"));

        openEditor(driver);
        driver.tap("添加");
        assertNotNull(driver.find("已添加"));
        driver.back();
        assertEquals(2, count(driver, "icon_manager_recyclerview"));
        driver.tap("编辑");
        driver.tap("完成");

        List<IconInfo> saved = IconDao.getInstance().findAllIcons();
        assertEquals(1, saved.size());
        assertEquals("特惠活动", saved.get(0).getTitle());
        assertEquals("1", saved.get(0).getRelation_id());
        assertEquals(AppConstants.userCatTag, lastBroadcast().getAction());

        // the editor no longer offers a column that is already on the home page
        openEditor(driver);
        assertNull(driver.find("特惠活动"));
    }

    /** Taps the last column, the add entry. */
    private static void openEditor(AppDriver driver) {
        RecyclerView list = (RecyclerView) driver.find("icon_manager_recyclerview");
        list.findViewHolderForAdapterPosition(count(driver, "icon_manager_recyclerview") - 1).itemView
                .findViewById(R.id.icon_manager_item_icon_iv).performClick();
        assertTrue(driver.settleUntil(() -> driver.find("角色扮演") != null));
    }

    private static int count(AppDriver driver, String list) {
        return ((RecyclerView) driver.find(list)).getAdapter().getItemCount();
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
