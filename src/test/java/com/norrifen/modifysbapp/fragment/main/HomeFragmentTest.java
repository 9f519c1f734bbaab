package com.norrifen.modifysbapp.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.CompilationsContentActivity;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.SearchActivity2;
import com.norrifen.modifysbapp.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home page with four top tabs (categories, picks, latest, topics), shown in the older main
 * screen as its code expects (nothing in the app adds it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {

    private HomeFragment home;

    private AppDriver open() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        MainActivity main = (MainActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        driver.settle(1000);
        return driver;
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private void tab(AppDriver driver, int index) {
        // what a tap on the tab does
        home.tabHost.setCurrentTab(index);
        driver.settle(1000);
    }

    @Test
    public void itsSearchShowsTheRotatingHotWordAndOpensSearch() {
        AppDriver driver = open();
        TextView hint = (TextView) view(R.id.main_title_head_searchtitle_tv);
        assertTrue(driver.settleUntil(() -> hint.getText().toString().startsWith("热门搜索")));
        String shown = hint.getText().toString();
        hint.performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof SearchActivity2);
        assertTrue(shown.contains(driver.current().getIntent().getStringExtra("searchHintName")));
    }

    @Test
    public void theLatestTabListsTheNewestGamesFirst() {
        AppDriver driver = open();
        tab(driver, 2);
        ListView latest = (ListView) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.norrifen.modifysbapp.fragment.home.NewFragment).findFirst().get()
                .getView().findViewById(R.id.pull_refresh_list_selet);
        assertTrue(driver.settleUntil(() -> latest.getAdapter() != null));
        AppInfo first = (AppInfo) latest.getAdapter().getItem(latest.getHeaderViewsCount());
        assertEquals("咖啡店物语", first.getTitle());
    }

    @Test
    public void theTopicsTabShowsTopicsThatOpenTheirCompilation() {
        AppDriver driver = open();
        tab(driver, 3);
        View topics = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.norrifen.modifysbapp.fragment.home.SubjectFragment).findFirst().get().getView();
        ListView list = (ListView) topics.findViewById(R.id.pull_refresh_list);
        assertTrue(driver.settleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1));
        topics.findViewById(R.id.recommend_item_three_pic_iv).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof CompilationsContentActivity);
        assertEquals("501", driver.current().getIntent().getStringExtra("compilationsID"));
    }
}
