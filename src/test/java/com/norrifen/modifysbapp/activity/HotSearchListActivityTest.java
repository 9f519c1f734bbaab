package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hot-search ranking, host-started (nothing opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HotSearchListActivityTest {

    @Test
    public void ranksTheMostDownloadedAndPagesToTheEnd() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), HotSearchListActivity.class));
        ListView list = (ListView) driver.find("pull_refresh_list");
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null));
        int header = list.getHeaderViewsCount();
        assertEquals(10, list.getAdapter().getCount() - header - list.getFooterViewsCount());
        long first = Long.parseLong(((AppInfo) list.getItemAtPosition(header)).getDownSize());
        long second = Long.parseLong(((AppInfo) list.getItemAtPosition(header + 1)).getDownSize());
        assertTrue(first >= second);

        // the list asks for more as it is scrolled to its end: 24 games in pages of 10, each once
        for (int i = 0; i < 3; i++) {
            driver.scroll("pull_refresh_list");
        }
        assertEquals(24, list.getAdapter().getCount() - header - list.getFooterViewsCount());
        TextView footer = (TextView) ((RefreshListview) list).getFrooterLayout().findViewById(R.id.footer_hint_text);
        assertEquals("没有更多了", footer.getText().toString());

        // pulled down at the top after the end, it starts again from the first page
        list.setSelection(0);
        driver.settle(300);
        float x = list.getWidth() / 2f;
        driver.drag("pull_refresh_list", x, list.getHeight() * 0.05f, x, list.getHeight() * 0.5f, x, list.getHeight() * 0.95f);
        assertTrue(driver.settleUntil(() -> list.getAdapter().getCount() - header - list.getFooterViewsCount() == 10));
    }
}
