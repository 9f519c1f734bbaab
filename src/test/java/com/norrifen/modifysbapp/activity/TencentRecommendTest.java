package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.ReplacementServer;
import com.norrifen.stubserver.StoreEndpoints;
import com.tencent.assistant.supersdk.APISDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Tencent app store's picks in the download manager, reached from a game page after a download,
 * and the store's statistics of a pick's download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TencentRecommendTest {

    /** The app signs the SDK in as it starts, before a test runs: the server must be up by then. */
    @BeforeClass
    public static void serverFirst() throws Exception {
        ReplacementServer.startOnce();
    }

    @Test
    public void thePicksOpenTheTappedAppWhoseDownloadIsReportedToTheStore() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        assertTrue(driver.settleUntil(() -> APISDK.getInstance().dataGetter() != null));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivity.class).putExtra("appId", "1010"));
        assertTrue(driver.settleUntil(() -> driver.find("down_progresBar") != null && driver.find("宝石连连看") != null));
        driver.tap("down_progresBar");
        driver.tap("确定");
        assertTrue(driver.settleUntil(() -> driver.find("安装") != null));
        driver.tap("content_pager_down_layout");
        assertTrue(driver.current() instanceof AppDownManagerActivity);
        assertTrue(driver.settleUntil(() -> driver.find("appdownmanager_tencent_layout") != null
                && ((ViewGroup) driver.find("appdownmanager_tencent_layout")).getChildCount() > 1));
        ViewGroup picks = (ViewGroup) driver.find("appdownmanager_tencent_layout");
        String second = ((TextView) picks.getChildAt(1).findViewById(R.id.recommend_item_name_tv)).getText().toString();
        picks.getChildAt(1).findViewById(R.id.recommend_item_layout).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof AppContentPagerActivityorWandou);
        assertTrue(driver.settleUntil(() -> driver.find("home_item_TitleTv") != null));
        assertEquals(second, ((TextView) driver.find("home_item_TitleTv")).getText().toString());

        // its download, from its page: the Tencent SDK reports it finished and its install started
        driver.tap("down_progresBar");
        driver.tap("确定");
        assertTrue(driver.settleUntil(() -> DownloadManager.getInstance().getDownloadList().stream()
                .anyMatch(d -> second.equals(d.getName()) && d.getStatevalue() == DownloadStatus.FINISHED.value())));
        String pkg = DownloadManager.getInstance().getDownloadList().stream()
                .filter(d -> second.equals(d.getName())).findFirst().get().getPackagename();
        assertTrue(driver.settleUntil(() -> reported(3, pkg) && reported(8, pkg)));
    }

    /** Whether the store got a statistics record of the type about the package (its 4th field). */
    private static boolean reported(int type, String pkg) {
        synchronized (StoreEndpoints.statRecords()) {
            return StoreEndpoints.statRecords().stream().anyMatch(r -> r.getIntValue("type") == type
                    && pkg.equals(r.getString("content").split("\\|")[3]));
        }
    }
}
