package com.norrifen.modifysbapp.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.activity.PojieContentActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.view.refresh.RefreshListviewFooter;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older main screen's first tab: banner, menu, broadcast and blocks, paged. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectFragmentTest {

    private static AppDriver open() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(driver.settleUntil(() -> blocks(driver) == 2));
        return driver;
    }

    /** The blocks the list holds (its header and footer rows aside). */
    private static int blocks(AppDriver driver) {
        ListView list = (ListView) driver.find("pull_refresh_list_selet");
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list's "load more" footer. */
    private static void more(AppDriver driver) {
        ((WithoutHeaderListview) driver.find("pull_refresh_list_selet")).getFrooterLayout().performClick();
        driver.settle(500);
    }

    /** This tab's error layout (the other tabs have theirs). */
    private static View errorLayout(AppDriver driver) {
        return ((View) driver.find("pull_refresh_list_selet").getParent()).findViewById(R.id.load_data_error_layout);
    }

    @Test
    public void theHomePageShowsItsBlocksAndPagesToTheEnd() {
        AppDriver driver = open();
        assertNotNull(driver.find("热门推荐"));
        assertNotNull(driver.find("新人首次登录送50金币，快来领取！"));
        assertEquals(10, ((android.support.v7.widget.RecyclerView) driver.find("cat_head_recyclerview")).getAdapter().getItemCount());
        more(driver);
        assertTrue(driver.settleUntil(() -> blocks(driver) == 4));
        more(driver);
        assertTrue(driver.settleUntil(() -> blocks(driver) == 6));
        more(driver);
        WithoutHeaderListview list = (WithoutHeaderListview) driver.find("pull_refresh_list_selet");
        assertTrue(driver.settleUntil(() -> list.getFrooterLayout().getState() == RefreshListviewFooter.STATE_NO_MORE));
        assertEquals(6, blocks(driver));
    }

    @Test
    public void aFailedPageShowsRetryAndRetryStartsOverFromPageOne() {
        AppDriver driver = open();
        String server = AppConstants.apiHost;
        AppConstants.apiHost = "http://127.0.0.1:1";
        try {
            more(driver);
            assertTrue(driver.settleUntil(() -> errorLayout(driver).getVisibility() == View.VISIBLE));
        } finally {
            AppConstants.apiHost = server;
        }
        errorLayout(driver).findViewById(R.id.load_data_reload_btn).performClick();
        assertTrue(driver.settleUntil(() -> errorLayout(driver).getVisibility() != View.VISIBLE));
        assertEquals(2, blocks(driver));
        more(driver);
        assertTrue(driver.settleUntil(() -> blocks(driver) == 4));
    }

    @Test
    public void theMenuAndTheBroadcastOpenTheirPages() {
        AppDriver driver = open();
        driver.tap("新人首次登录送50金币，快来领取！");
        assertTrue(driver.current() instanceof MyWebViewActivity);
        assertEquals(AppConstants.apiHost + "/web/activity?id=1", driver.current().getIntent().getStringExtra("url"));
        driver.back();
        driver.tap("变态版");
        assertTrue(driver.current() instanceof PojieContentActivity);
    }
}
