/*
 * Shows a paged hot-ranking list of games. Becoming visible, or pressing the error layout's reload
 * button, calls loadData, which resets page to 1. onLoadMore raises page, and loadHotRank's
 * callback rebuilds the adapter for page 1 or appends later pages. page, canLoadMore and allRanks
 * are shared by that callback and the list callbacks: canLoadMore blocks a second load-more
 * request while one is pending, and allRanks mirrors the rows so onItemClick can map a position to
 * an app.
 */
package com.norrifen.modifysbapp.fragment.newgame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最热榜
 */
public class HotRankFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListview.RefreshListener, LoadDataErrorLayout.ReloadListener {

    private View rootView;
    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private GameListAdapter adapter;
    /**
     * Holds only the latest page; the error branch checks it before showing the footer's bottom
     * text.
     */
    private List<AppInfo> rankList = new ArrayList<>();
    /**
     * All games loaded since the last page-1 response, in the same order as the adapter's rows.
     */
    private List<AppInfo> allRanks = new ArrayList<>();
    /**
     * Set true by a successful reply or by a rolled-back failed page. It is cleared by onLoadMore
     * once a request is sent, and by error replies.
     */
    boolean canLoadMore;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_rank, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.pullRefreshList);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        // Pull refresh is off, so the list is paged by load more alone.
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
    }


    /**
     * Every visibility change reloads from page 1.
     */
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (this.getUserVisibleHint()) {
            loadData();
        }
    }


    /**
     * Resetting page makes any pending later-page request stale, so its callbacks return without
     * changing the list or the page.
     */
    private void loadData() {
        page = 1;
        loadHotRank();
    }

    /**
     * 最热榜游戏加载
     */
    private void loadHotRank() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", page);
        // Captured so that replies and failures of superseded requests are ignored.
        final int requestPage = page;
        HttpUtil.request(AppConstants.newGameQueryPath, params,
                new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (requestPage != page) {
                            return;
                        }
                        JSONObject obj = JSON.parseObject(result);
                        int error = obj.getIntValue("error");
                        String data = obj.getString("data");
                        if (error == 0) {
                            errorLayout.hideError();
                            canLoadMore = true;
                            rankList = JSON.parseArray(data, AppInfo.class);
                            if (page == 1) {
                                allRanks.clear();
                            }
                            allRanks.addAll(rankList);
                            if (page == 1) {
                                // Page 1 always gets a new adapter, which drops rows appended for
                                // earlier pages.
                                adapter = new GameListAdapter(getActivity());
                                adapter.setGames(rankList);
                                listView.setAdapter(adapter);
                            } else {
                                // Later pages append and end the footer's loading state.
                                adapter.addGames(rankList);
                                listView.stopLoadMore();
                            }
                        } else {
                            // Nonzero error closes paging; the full error layout appears only for
                            // page 1.
                            canLoadMore = false;
                            if (ValidationUtils.isNonEmptyList(rankList)) {
                                listView.getFrooterLayout().setBottomTv();
                            }
                            if (page == 1) {
                                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                            }
                        }
                    }

                    // A failed request keeps the list; a failed later page is rolled back so paging can resume.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A stale failure must not roll page back: if page 3 is pending when
                        // loadData sets page to 1, its failure returns here instead of lowering
                        // page to 0.
                        if (requestPage != page) {
                            return;
                        }
                        if (page == 1) {
                            errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        } else {
                            page--;
                            canLoadMore = true;
                            listView.stopLoadMore();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds rows on return and starts TalkingData page timing, which onPause ends under the
        // same class name.
        if (!ValidationUtils.isEmptyValue(adapter)) {
            adapter.notifyDataSetChanged();
        }
        TCAgent.onPageStart(getContext(), this.getClass().toString());//统计TalkingData页面时长 开始计时
    }

    @Override
    public void onPause() {
        super.onPause();

        TCAgent.onPageEnd(getContext(), this.getClass().toString());//统计TalkingData页面时长 结束计时
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // From page 2 with canLoadMore true, this requests page 3; further triggers do nothing
        // until the reply or a rolled-back failure reopens paging.
        if (canLoadMore) {
            page++;
            loadHotRank();
            canLoadMore = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first game row is at position 1, so position 1 opens allRanks index 0.
        AppNavigator.handleAppClick(allRanks.get(position - 1), getActivity());
    }
    @Override
    public void onReload() {
        // Reloads from page 1, the same path as becoming visible.
        loadData();
    }
}
