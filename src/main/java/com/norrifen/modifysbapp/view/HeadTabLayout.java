package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's getPageTitle, kept in step
 * with the pager both ways. More than four pages scroll sideways.
 */
public class HeadTabLayout extends TabLayout {

    private static final int MAX_FIXED_TABS = 4;

    public HeadTabLayout(Context context) {
        super(context);
    }

    public HeadTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        setTabMode(adapter != null && adapter.getCount() > MAX_FIXED_TABS ? MODE_SCROLLABLE : MODE_FIXED);
        setupWithViewPager(viewPager);
    }
}
