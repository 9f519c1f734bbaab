/*
 * Shows the software boards as tabs, one SoftRankContentFragment per board id and titled by
 * boardNames. The two lists come from the constructor and are shared with RankingFragment, which
 * fills them asynchronously. Pages are built once, on the first visible call, and only when both
 * lists are non-empty by then. Across recreation the lists are saved to the Bundle and restored,
 * and `firstShow` is reset so the rebuilt instance builds its tabs again.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.model.Category;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed for the constructor that takes arguments; when Android recreates
 * this fragment it uses the no-argument constructor, so the lists then come from saved state.
 */
@SuppressLint("ValidFragment")
public class SoftRankingFragment extends Fragment{

    private HeadTabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;
    private ArrayList<Fragment> pages;
    private MyFragmentPagerAdapter pagerAdapter;
    private boolean firstShow = true;//是否是第一次展示
    private List<Category> boards = new ArrayList<>();
    private List<String> boardNames = new ArrayList<>();
    public SoftRankingFragment(){

    }

    /**
     * Keeps the caller's list objects themselves, so boards added to them later are seen when
     * initPages runs.
     */
    public SoftRankingFragment(List<Category> boards, List<String> boardNames) {
        this.boards = boards;
        this.boardNames = boardNames;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_soft,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            firstShow = true;
            // Restores the lists saved in onSaveInstanceState under "soft" and "title".
            boards = (List<Category>) savedInstanceState.getSerializable("soft");
            boardNames = savedInstanceState.getStringArrayList("title");
            LogUtil.print("+++>",boards.size()+"        "+boardNames.size());
        }
        initViews();
    }

    private void initViews() {
        tabLayout = (HeadTabLayout) ViewUtil.findChildView(rootView,R.id.f_soft_head_layout);
        viewPager = (ViewPager) ViewUtil.findChildView(rootView,R.id.f_soft_viewpager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
           // The flag is cleared on the first visible call, whatever the lists hold, so initPages
           // runs at most once per instance.
           if(firstShow){
               firstShow = false;
               if(ValidationUtils.isNonEmptyList(boards)&&ValidationUtils.isNonEmptyList(boardNames))
                initPages();
           }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The casts rely on the lists being ArrayList instances, as RankingFragment and
        // getStringArrayList create them.
        outState.putSerializable("soft", (Serializable) boards);
        outState.putStringArrayList("title", (ArrayList<String>) boardNames);
    }

    /**
     * Tab i loads boards[i]'s id under boardNames[i]. The offscreen limit equals the tab count, so
     * every board's fragment stays alive once created.
     */
    private void initPages() {
        pages = new ArrayList<>();
        for (int i = 0; i < boards.size(); i++) {
            pages.add(SoftRankContentFragment.newInstance(boards.get(i).getId()));
        }
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), pages, boardNames);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(boardNames.size());

    }
}
