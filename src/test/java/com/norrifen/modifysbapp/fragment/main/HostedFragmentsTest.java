package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.BoxGameActivity;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.TencentContentCatActivity;
import com.norrifen.modifysbapp.activity.ZoneDetailActivity;
import com.norrifen.modifysbapp.fragment.shaobing.ModifyFragment;
import com.norrifen.stubserver.ReplacementServer;
import com.tencent.assistant.supersdk.APISDK;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pages nothing in the app adds, shown in the older main screen (whose title calls they make). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostedFragmentsTest {

    /** The app starts the Tencent SDK as it starts, before a test runs: the server must be up by then. */
    @BeforeClass
    public static void serverFirst() throws Exception {
        ReplacementServer.startOnce();
    }

    private AppDriver driver;

    /** Shows the page over the older main screen; a pager page is told it is visible, as a pager does. */
    private <T extends Fragment> T show(T page, boolean inPager) {
        TestSupport.startServer();
        driver = new AppDriver();
        MainActivity main = (MainActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        if (inPager) {
            page.setUserVisibleHint(true);
        }
        driver.settle(1000);
        return page;
    }

    @Test
    public void theForumsGridOpensAForum() {
        GameZoneFragment zones = show(new GameZoneFragment(), false);
        AdapterView<?> grid = zones.getView().findViewById(R.id.gamezonef_gridview);
        assertTrue(driver.settleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        driver.settle(1000);
        assertTrue(driver.current() instanceof ZoneDetailActivity);
        assertEquals("602", driver.current().getIntent().getStringExtra("catid"));
        assertEquals("王城攻防", driver.current().getIntent().getStringExtra("name"));
    }

    @Test
    public void theTencentCategoriesOpenATagsApps() {
        TestSupport.startServer();
        TestSupport.waitUntil("the SDK's start", () -> APISDK.getInstance().dataGetter() != null);
        TencentSoftFragment categories = show(new TencentSoftFragment(), true);
        AdapterView<?> list = categories.getView().findViewById(R.id.app_common_load_listview);
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        driver.tap("输入法");
        assertTrue(driver.current() instanceof TencentContentCatActivity);
        assertEquals("输入法", driver.current().getIntent().getStringExtra("title"));
        assertTrue(driver.settleUntil(() -> driver.find("松鼠输入法") != null));
    }

    @Test
    public void theModifyPageShowsAnEmptyPage() {
        ModifyFragment page = show(new ModifyFragment(), false);
        assertTrue(page.getView().isShown());
        assertEquals(0, ((android.view.ViewGroup) page.getView()).getChildCount());
    }

    @Test
    public void theGameBoxOffersItsGamesAndMore() {
        BoxFragment box = show(new BoxFragment(), false);
        View first = box.getView().findViewById(R.id.item1).findViewById(R.id.button);
        assertTrue(driver.settleUntil(() -> "下载".equals(((TextView) first.findViewById(R.id.down_buttonh_tv)).getText().toString())));
        List<DownloadInfo> downloads = new ArrayList<>(DownloadManager.getInstance().getDownloadList());
        first.performClick();
        driver.settle(500);
        // not on Wi-Fi: the download waits for the user's yes
        assertTrue(driver.tap("genera_dialog_layout_confirm_button"));
        assertTrue(driver.settleUntil(() -> DownloadManager.getInstance().getDownloadList().size() == downloads.size() + 1));
        DownloadInfo added = DownloadManager.getInstance().getDownloadList().stream().filter(d -> !downloads.contains(d)).findFirst().get();
        assertTrue(driver.settleUntil(() -> added.getStatevalue() == DownloadStatus.FINISHED.value()));
        box.getView().findViewById(R.id.box_more).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof BoxGameActivity);
    }
}
