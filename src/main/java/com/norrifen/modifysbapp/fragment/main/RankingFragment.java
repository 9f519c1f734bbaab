/*
 * Builds the ranking screen: a ViewPager of six fixed tab fragments under a HeadTabLayout, titled
 * from the ranking_tab_names string array. It registers a receiver for the "change" action that
 * jumps to the sixth tab (index 5), and it checks for the same action on the launching intent.
 * loadBoards fetches the board list and keeps only software boards. It refills `boards` and
 * `boardNames` in place, and those are the same list objects handed to SoftRankingFragment, which
 * reads them when it is first shown. Analytics page start and end calls are paired in onResume and
 * onPause.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.ranking.CrackFragment;
import com.norrifen.modifysbapp.fragment.ranking.GameWebFragment;
import com.norrifen.modifysbapp.fragment.ranking.SoaringFragment;
import com.norrifen.modifysbapp.fragment.ranking.TotalFragment;
import com.norrifen.modifysbapp.model.Category;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RankingFragment extends Fragment {

    private View rootView;
    private ViewPager viewPager;
    private HeadTabLayout tabLayout;
    private LoadDataErrorLayout loadErrorLayout;
    /**
     * Order matters: index 5 is CompanyFragment, the tab that "change" selects.
     */
    private ArrayList<Fragment> pages;
    private MyFragmentPagerAdapter pagerAdapter;
    private boolean firstLoad = true;
    /**
     * Shared by reference with SoftRankingFragment, so loadBoards clears and adds to these lists
     * instead of replacing them.
     */
    private List<Category> boards = new ArrayList<>();
    private List<String> boardNames = new ArrayList<>();
    private ChangeReceiver changeReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is removed from any old parent
        // before being returned, because Android throws if a view that already has a parent is
        // added to another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_rankingf_layout, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unregisters a receiver left from an earlier onActivityCreated so only one is registered
        // at a time; onDestroy unregisters the last one.
        if (changeReceiver != null) {
            ReceiverUtils.unregister(getActivity(), changeReceiver);
        }
        changeReceiver = new ChangeReceiver();
        ReceiverUtils.registerActions(getActivity(), changeReceiver, "change");
        initViews();
        // Pages are created before loadBoards, so the software tab starts with empty lists that
        // the asynchronous response fills later.
        setupPages();
        loadBoards();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregister(getActivity(), changeReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RankingFragment");
        TCAgent.onPageStart(getActivity(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RankingFragment");
        TCAgent.onPageEnd(getActivity(), getClass().toString());
    }

    private void initViews() {
        tabLayout = (HeadTabLayout) rootView.findViewById(R.id.rankf_factory_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.rankf_viewpager);
    }

    private void setupPages() {
        pages = new ArrayList<>();
        pages.add(new GameWebFragment());
        pages.add(new CrackFragment());
        pages.add(new SoaringFragment());
        pages.add(new TotalFragment());
        pages.add(new SoftRankingFragment(boards, boardNames));
        pages.add(new CompanyFragment());
        String[] names = getResources().getStringArray(R.array.ranking_tab_names);
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), pages, Arrays.asList(names));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // A limit of 6 keeps all six pages alive (5 neighbours of any page), so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(6);
        // Opened by a "change" intent: the companies tab, as the "change" broadcast gives.
        if ("change".equals(getActivity().getIntent().getAction())) {
            viewPager.setCurrentItem(5);
        }
        //设置tab
        try {
            // Only below KitKat: tab margins of 26 left and right, 20 bottom, and a top of the
            // status bar height plus 60.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                ListViewUtil.setMargins(tabLayout, 26, ListViewUtil.getStatusBarHeight(getActivity()) + 60, 26, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadBoards() {

        String boardUrl = AppConstants.apiHost + "/api?action=board&from=YOUR_FROM_ID&token=YOUR_TOKEN&type=app&format=json";
        HttpUtil.get(boardUrl, new HashMap<String, Object>(), new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {

                JSONObject resultMap = JSON.parseObject(result);
                String statuscode = resultMap.getString("statuscode");
                // Only statuscode "0" changes the lists; any other code or a network error leaves
                // them as they were.
                if ("0".equals(statuscode)) {
                    String board = resultMap.getString("boards");
                    List<Category> list = JSON.parseArray(JSON.parseObject(board).getString("board"), Category.class);
                    boards.clear();
                    boardNames.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // Keeps boards whose name contains "软件", adding each board and its name at
                        // the same index so the tab titles match the board ids.
                        if (list.get(i).getName().contains("软件")) {
                            boards.add(list.get(i));
                            boardNames.add(list.get(i).getName());
                        }
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    OnChangeListener listener;

    /**
     * Receives the "change" action registered in onActivityCreated and selects tab 5 while this
     * fragment is alive.
     */
    class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("change".equals(intent.getAction())) {
                viewPager.setCurrentItem(5);
            }
        }
    }


    public OnChangeListener getListener() {
        return listener;
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChanged();
    }
}
