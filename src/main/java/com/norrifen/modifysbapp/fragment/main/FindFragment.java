/*
 * Hosts two child tabs, GameSelectFragment and GameNewsFragment, in a ViewPager whose tab titles
 * come from the find_tabs string array and are shown by a HeadTabLayout. The views are built in
 * onActivityCreated. Each page change calls JCVideoPlayer.v(). onResume and onPause report page
 * views to both MobclickAgent and TCAgent.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.vc.play.mylibrary.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 发现fragment
 */
public class FindFragment extends Fragment {
    private View rootView;

    private MyFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private HeadTabLayout tabLayout;
    private ViewPager viewPager;
    private boolean firstShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            if (firstShow) {
                firstShow = false;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng uses a fixed page name and TalkingData uses the class name. Each start is paired
        // with an end in onPause.
        MobclickAgent.onPageStart("FindFragment");
        TCAgent.onPageStart(getActivity(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindFragment");
        TCAgent.onPageEnd(getActivity(), getClass().toString());
    }

    private void initViews() {
        tabLayout = (HeadTabLayout) rootView.findViewById(R.id.findf_factory_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.findf_viewpager);

        // The fragments and the titles are handed to the adapter as two lists in the same order,
        // so adding a tab means changing both.
        fragments = new ArrayList<>();
        fragments.add(new GameSelectFragment());
        fragments.add(new GameNewsFragment());
        String[] array = getResources().getStringArray(R.array.find_tabs);
        // The child fragment manager is used because the pages live inside this fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, Arrays.asList(array));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // With a limit of 2 and only two pages, both pages stay alive while switching.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs each time a different page becomes selected.
                JCVideoPlayer.v();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


}
