package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Crack games by group with hot/newest tabs, and the crack versions of installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CrackScreensTest {

    private AppDriver driver;

    @Before
    public void setUp() {
        TestSupport.startServer();
        driver = new AppDriver();
    }

    private boolean shows(String text) {
        return Screens.shows(driver, text);
    }

    @Test
    public void crackGroupsOpenTheirGamesHottestAndNewest() {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CrackGameActivity.class));
        assertTrue(shows("角色扮演"));
        ListView groups = (ListView) Screens.onTop(driver, "pull_refresh_list");
        groups.setSelection(3);
        driver.settle(200);
        assertNotNull(Screens.onTop(driver, "飞行竞速"));
        assertNotNull(Screens.onTop(driver, "星际战机"));
        groups.getChildAt(3 - groups.getFirstVisiblePosition()).findViewById(R.id.getall_tv).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof GameCrackActivity);
        assertTrue(shows("星际战机"));
        // the group's two crack games, most downloaded first, then newest first on the second tab
        assertEquals("星际战机", Screens.title(shownList(), 1));
        assertEquals("漂移之王", Screens.title(shownList(), 2));
        driver.tap("tv_guid2");
        assertEquals("漂移之王", Screens.title(shownList(), 1));

        // recreated by the system, the hottest tab still lists the group's two games
        driver.recreate();
        assertTrue(shows("星际战机"));
        ListView hottest = (ListView) Screens.onTop(driver, "pull_refresh_list");
        assertEquals("星际战机", Screens.title(hottest, 1));
        assertEquals("漂移之王", Screens.title(hottest, 2));
        assertEquals(4, hottest.getAdapter().getCount());
    }

    private ListView shownList() {
        return (ListView) Screens.onShownPage(driver, "viewpager", "pull_refresh_list");
    }

    @Test
    public void installedAppsWithACrackVersionAreListedWithTheirLocalName() {
        install("com.vqsgame.g1006", "我的跑酷");
        install("org.example.notes", "记事本");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CrackAppActivity.class));
        assertTrue(shows("极速跑酷"));
        assertNotNull(Screens.onTop(driver, "我的跑酷"));
        assertEquals(1, ((ListView) Screens.onTop(driver, "pull_refresh_list")).getAdapter().getCount());
    }

    @Test
    public void noCrackableAppShowsTheEmptyLayout() {
        install("org.example.notes", "记事本");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CrackAppActivity.class));
        assertTrue(shows("暂无数据"));
    }

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
