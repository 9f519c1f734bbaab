package com.norrifen.modifysbapp.tablayout;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.HeadTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ActivityModify's bottom bar and the pager tab strips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabLayoutBuilderTest {

    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void bottomBarGivesEachTabItsItemInOrderAndReportsSelection() {
        TabLayoutBuilder bar = new TabLayoutBuilder(context);
        String[] titles = {"精选", "资讯"};
        for (String title : titles) {
            bar.addTab(bar.newTab());
            bar.setTabItem(new TabLayoutBuilder.TabItem(title, android.R.drawable.star_on, 0xFF333333, 0xFFFFFFFF));
        }
        bar.build();
        final int[] selected = {-1};
        bar.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                selected[0] = tab.getPosition();
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });

        bar.getTabAt(1).select();

        assertEquals(1, selected[0]);
        TextView title = (TextView) ((LinearLayout) bar.getTabAt(1).getCustomView()).getChildAt(1);
        assertEquals("资讯", title.getText().toString());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        TextView other = (TextView) ((LinearLayout) bar.getTabAt(0).getCustomView()).getChildAt(1);
        assertEquals(0xFF333333, other.getCurrentTextColor());
    }

    @Test
    public void headTabsFollowThePagerTitlesAndScrollPastFour() {
        HeadTabLayout tabs = new HeadTabLayout(context);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new Pages(5));
        tabs.setViewPager(pager);

        assertEquals(5, tabs.getTabCount());
        assertEquals("page 2", tabs.getTabAt(2).getText().toString());
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());

        pager.setAdapter(new Pages(3));
        tabs.setViewPager(pager);
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
    }

    private class Pages extends PagerAdapter {
        private final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "page " + position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(context);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
