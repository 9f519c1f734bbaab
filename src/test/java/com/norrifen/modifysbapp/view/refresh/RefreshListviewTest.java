package com.norrifen.modifysbapp.view.refresh;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Load-more and refresh of the list screens' pull lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshListviewTest {

    private RefreshListview list;
    private int loads;
    private int refreshes;

    @Before
    public void setUp() {
        list = new RefreshListview(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        list.setListViewListener(new RefreshListview.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /** The list reports having scrolled to its last row (header + 10 rows + footer). */
    private void reachBottom() {
        list.onScroll(list, 6, 6, 12);
    }

    private String footerText() {
        return ((TextView) list.getFrooterLayout().findViewById(R.id.footer_hint_text)).getText().toString();
    }

    @Test
    public void reachingTheBottomLoadsMoreOnceUntilTheLoadEnds() {
        assertEquals(1, list.getHeaderViewsCount());
        reachBottom();
        reachBottom();
        assertEquals(1, loads);
        assertEquals("正在加载…", footerText());

        list.stopLoadMore();
        reachBottom();
        assertEquals(2, loads);
    }

    @Test
    public void noMoreOrHiddenFooterLoadsNothingAndTappingTheFooterLoads() {
        list.getFrooterLayout().showNoMore();
        reachBottom();
        list.getFrooterLayout().performClick();
        assertEquals(0, loads);
        assertEquals("没有更多了", footerText());

        list.getFrooterLayout().hide();
        reachBottom();
        assertEquals(0, loads);

        list.getFrooterLayout().showLoadMore();
        list.setAutoLoadEnable(false);
        reachBottom();
        assertEquals(0, loads);
        list.getFrooterLayout().performClick();
        assertEquals(1, loads);
    }

    @Test
    public void onlyHeadersAndFooterOnScreenLoadNothing() {
        list.onScroll(list, 0, 2, 2);
        assertEquals(0, loads);
    }

    @Test
    public void withoutHeaderListKeepsPullRefreshOffAndEndsLoadsOnLoadComplete() {
        WithoutHeaderListview plain = new WithoutHeaderListview(RuntimeEnvironment.getApplication());
        plain.setListViewListener(new WithoutHeaderListview.ListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        plain.getFrooterLayout().performClick();
        plain.onLoadComplete();
        plain.getFrooterLayout().performClick();
        assertEquals(2, loads);
        assertEquals(0, refreshes);
    }
}
