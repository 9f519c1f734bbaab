/*
 * Hosts four fixed tabs in a ViewPager nested inside this Fragment: ChoiceFragment,
 * FirstGameFragment, KaifuFragment created with "2", and HotRankFragment, in that order. Their
 * titles come from the new_game_tabs string array. The root view is inflated once and reused, and
 * initViews then initTabs build a new set of tab fragments each time onActivityCreated runs.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.fragment.newgame.ChoiceFragment;
import com.norrifen.modifysbapp.fragment.newgame.HotRankFragment;
import com.norrifen.modifysbapp.fragment.main.KaifuFragment;
import com.norrifen.modifysbapp.model.Category;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏情报
 */
// fragment嵌套fragment 通过getChildFragmentManager

public class GameNewsFragment extends Fragment {
    private boolean firstLoad = true;
    private MyFragmentPagerAdapter pagerAdapter;
    private HeadTabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private List<Category> newsItems = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> fragments;
    private LoadDataErrorLayout errorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if ( rootView == null){
            rootView = inflater.inflate(R.layout.main_rankingf_layout, container, false);
        }
        // The cached view is detached from any earlier container because a View can have only one
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initTabs();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        tabLayout = (HeadTabLayout) rootView.findViewById(R.id.rankf_factory_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.rankf_viewpager);
    }

    private void initTabs() {
        fragments = new ArrayList<>();
        fragments.add(new ChoiceFragment());  // 精选
        fragments.add(new FirstGameFragment()); // 新游首发
        fragments.add(KaifuFragment.newInstance("2"));    // 最新首测
        fragments.add(new HotRankFragment());   // 游戏热榜
        // The title array is passed along with the fragment list, so its entries must follow the
        // order in which the fragments are added above.
        String[] tabs = getResources().getStringArray(R.array.new_game_tabs);
        // The child fragment manager owns the tab fragments because they are nested in this
        // Fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, Arrays.asList(tabs));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With four pages, a limit of 4 keeps every tab alive while the others are shown.
        viewPager.setOffscreenPageLimit(4);
    }
}
