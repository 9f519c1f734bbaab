package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.fragment.main.KaifuFragment;
import com.norrifen.modifysbapp.fragment.newgame.ChoiceFragment;
import com.norrifen.modifysbapp.fragment.newgame.FirstGameFragment;
import com.norrifen.modifysbapp.fragment.newgame.HotRankFragment;
import com.norrifen.modifysbapp.fragment.newgame.ReserveFragment;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The new-games hub: its five pages under their titles, and reserving a game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewGameActivityTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    private ViewPager pager() {
        return (ViewPager) Screens.onTop(driver, "viewPager");
    }

    @Test
    public void eachTabTitleShowsItsPage() {
        AppNavigator.handleTypeClick(RuntimeEnvironment.getApplication(), "最新游戏排行", "18");
        driver.settle(1000);
        assertTrue(driver.current() instanceof NewGameActivity);
        assertEquals(3, pager().getCurrentItem());
        Class<?>[] pages = {ChoiceFragment.class, FirstGameFragment.class, KaifuFragment.class, HotRankFragment.class,
                ReserveFragment.class};
        String[] titles = {"精选", "新游首发", "最新首测", "游戏热榜", "新游预约"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(titles[i], pager().getAdapter().getPageTitle(i));
            assertEquals(pages[i], ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(i).getClass());
        }
        driver.tap("新游首发");
        assertTrue(Screens.shows(driver, "强势首发"));
        assertTrue(driver.settleUntil(() -> Screens.onShownPage(driver, "viewPager", "咖啡店物语") != null));
    }

    @Test
    public void aHotListRowTappedWhileTheTabReloadsOpensItsGame() {
        AppNavigator.handleTypeClick(RuntimeEnvironment.getApplication(), "最新游戏排行", "18");
        driver.settle(1000);
        assertTrue(driver.settleUntil(() -> ((ListView) Screens.onShownPage(driver, "viewPager", "pullRefreshList")).getCount() > 2));
        driver.tap("精选");
        driver.settle(500);
        // Shown again, the tab reloads page 1; a row is tapped before the answer comes.
        ((ViewPager) driver.find("viewPager")).setCurrentItem(3);
        ListView list = (ListView) Screens.onShownPage(driver, "viewPager", "pullRefreshList");
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
        driver.settle(1000);
        assertTrue(driver.current() instanceof AppContentPagerActivity);
    }

    @Test
    public void reservingAGameShowsItReservedAndProblemsCanBeReported() {
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        openReservations();
        assertTrue(Screens.shows(driver, "象棋大师"));
        Button reserve = (Button) Screens.onShownPage(driver, "viewPager", "btnReserve");
        assertEquals("立即预约", reserve.getText().toString());
        reserve.performClick();
        driver.settle(1000);
        assertNotNull(driver.find("btnOk"));
        driver.tap("btnOk");
        assertTrue(driver.settleUntil(() -> "已预约".equals(((Button) Screens.onShownPage(driver, "viewPager", "btnReserve")).getText().toString())));

        Screens.onShownPage(driver, "viewPager", "txtReport").performClick();
        driver.settle(500);
        driver.type("report_dialog_et", "12345");
        driver.tap("tv_send_report");
        assertNotNull(driver.find("attention_bg_iv"));
        driver.back();
        driver.back();

        openReservations();
        assertTrue(driver.settleUntil(() -> "已预约".equals(((Button) Screens.onShownPage(driver, "viewPager", "btnReserve")).getText().toString())));
    }

    @Test
    public void aReservationAskedToTellByWeChatOpensTheWeChatLink() {
        driver.installPackage("com.tencent.mm", "微信", 1 << 20);
        driver.launch();
        assertTrue(driver.settleUntil(() -> !PrefsUtils.getString("uid").isEmpty()));
        openReservations();
        assertTrue(Screens.shows(driver, "象棋大师"));
        Screens.onShownPage(driver, "viewPager", "btnReserve").performClick();
        driver.settle(1000);
        driver.tap("lineWeiXin");
        driver.takeLog();
        driver.tap("btnOk");
        StringBuilder log = new StringBuilder();
        assertTrue(driver.settleUntil(() -> log.append(driver.takeLog()).indexOf("[outside] Intent { act=android.intent.action.VIEW") >= 0));

        // the next game's dialog starts with nothing chosen: 微信 chosen again opens the link again
        assertTrue(driver.settleUntil(() -> Screens.onShownPage(driver, "viewPager", "立即预约") != null));
        Screens.onShownPage(driver, "viewPager", "立即预约").performClick();
        driver.settle(1000);
        driver.tap("lineWeiXin");
        log.setLength(0);
        driver.tap("btnOk");
        assertTrue(driver.settleUntil(() -> log.append(driver.takeLog()).indexOf("[outside] Intent { act=android.intent.action.VIEW") >= 0));
    }

    /** The new-games screen (type 21) on its reservations tab. */
    private void openReservations() {
        AppNavigator.handleTypeClick(RuntimeEnvironment.getApplication(), "新游", "21");
        driver.settle(1000);
        driver.tap("新游预约");
    }
}
