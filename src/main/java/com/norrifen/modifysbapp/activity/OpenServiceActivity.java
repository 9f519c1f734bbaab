/*
 * Shows a screen with two tabs, each a KaifuFragment, paged by a ViewPager under a HeadTabLayout.
 * initTabs reads the tab titles from the kai_fu_tabs string array and pairs them by position with
 * the fragments created for "1" and "2", so the array order decides which title labels which
 * fragment. The tab layout is bound to the pager only after the adapter is set, and the first tab
 * is then selected.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.fragment.main.KaifuFragment;
import com.norrifen.modifysbapp.view.HeadTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新游开服
 */
public class OpenServiceActivity extends BannerBaseActivity{

    private HeadTabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * initTabs replaces this with a fixed-size list from Arrays.asList, so it cannot be added to
     * afterwards.
     */
    private List<String> tabTitles= new ArrayList<>();

    MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_open_service);
        setTitleText("新游开服");

        initTabs();
    }

    private void initTabs() {

        tabLayout=(HeadTabLayout)findViewById(R.id.open_service_tablayout);
        viewPager=(ViewPager)findViewById(R.id.open_service_viewpager);

        //添加显示的标题页
        tabTitles= Arrays.asList(getResources().getStringArray(R.array.kai_fu_tabs));
        fragments.add(KaifuFragment.newInstance("1"));
        fragments.add(KaifuFragment.newInstance("2"));

        pagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // The tab strip is bound after setAdapter, so it can read the titles from the adapter.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

    }
}
