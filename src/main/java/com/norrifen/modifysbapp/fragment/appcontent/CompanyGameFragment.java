/*
 * Shows a company's games in a paged list view and fetches further pages from the server as the
 * user reaches the bottom. The first page is not fetched here: initViews takes the list already
 * held by the hosting CompanyContentPagerActivity and gives it to the adapter. Load-more from the
 * list view reaches onLoadMore, which advances page and calls loadGames; the response callback
 * adds rows to the adapter, updates the footer and, on a nonzero error code, shows the error
 * layout. companyId, from the constructor or the saved state, is sent with each request.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needed because of the extra constructor. A fragment recreated by the system goes through the
 * no-argument one, and gets its companyId back from onSaveInstanceState in onActivityCreated.
 */
@SuppressLint("ValidFragment")
public class CompanyGameFragment extends Fragment implements
        View.OnClickListener, LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.IXListViewListener {

    private LoadDataErrorLayout errorLayout;
    private WithoutHeaderListview listView;
    private GameListAdapter4 adapter;
    private View loadingView;
    private View rootView;
    private int gameCount;

    List<AppInfo> games = new ArrayList<AppInfo>();//仅做全局变量，用于接收
    /**
     * Gates onLoadMore: true after initViews and after each successful response, false after a
     * response with a nonzero error code. Once false, later load-more calls do nothing, since only
     * a successful request sets it again.
     */
    private boolean hasData = false;
    private boolean canLoadMore = true;
    private int cardHeight = 175;
    private int cardWidth = 102;

    static public boolean sLoaded = false;
    /**
     * Page last requested; it starts at 1 for the rows taken from the activity, so the first
     * load-more asks for page 2.
     */
    int page = 1;
    private String companyId;
    CompanyContentPagerActivity pagerActivity;

    public CompanyGameFragment() {

    }

    public CompanyGameFragment(String companyId) {
        this.companyId = companyId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation and detached from any earlier parent,
        // because adding a view that still has a parent throws an IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.company_listview_pager, null,
                    false);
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
        // companyId is restored before initViews, so later requests after recreation carry it
        // again.
        if (savedInstanceState != null) {
            companyId = savedInstanceState.getString("companyId");
        }
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("companyId", companyId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows each time the fragment resumes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView,
                R.id.app_common_load_data_error_layout);
        listView = (WithoutHeaderListview) ViewUtil
                .findChildView(rootView, R.id.id_stickynavlayout_innerscrollview);
        listView.setListViewListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        // 设置重新加载按钮事件监听
        errorLayout.setReLoadBtnListener(this);

        pagerActivity = (CompanyContentPagerActivity) getActivity();
        // games now refers to the activity's own list object, not a copy of it.
        games = pagerActivity.gameList;
        if (games.size() == 0) {
            errorLayout.setErrorType(LoadDataErrorLayout.TYPE_EMPTY);
        } else {
            errorLayout.dismiss();
        }
        adapter = new GameListAdapter4(this.getContext(), games,
                listView, getActivity());
        listView.setAdapter(adapter);
        hasData = true;
    }


    @Override
    public void onRefresh() {

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onReload() {

    }


    @Override
    public void onLoadMore() {
        if (hasData) {
            page++;
            //加载数据
            loadGames();
        }
    }

    /**
     * Kept as a field so that the error branch of a later response can still see the last page
     * that arrived.
     */
    List<AppInfo> fetchedGames;

    //加载更多时获取下一页数据
    private void loadGames() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("changshang_id", companyId);
        map.put("page", page);

        HttpUtil.request(AppConstants.changshangContentPath, map, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // A zero "error" field means success; the rows sit in the "game" array inside the
                // "data" object.
                int errorCode = jsonObject.getIntValue("error");
                if (errorCode == 0) {
                    hasData = true;
                    String gameArrStr = JSON.parseObject(jsonObject
                            .getString("data")).getString("game");
                    fetchedGames = JSON.parseArray(gameArrStr, AppInfo.class);
                    adapter.addData(fetchedGames);
                    // stopLoadMore runs on every path through both callbacks, so the list view
                    // leaves its loading state whatever the outcome.
                    listView.stopLoadMore();
                    // This checks the rows of this page. A page of 7 rows shows "no more".
                    if (fetchedGames == null || fetchedGames.size() < 10) {
                        listView.getFrooterLayout().showNoMore();
                    } else {
                        listView.getFrooterLayout().showNormal();
                    }
                } else {
                    hasData = false;
                    listView.stopLoadMore();
                    // fetchedGames still holds the previous page here. The footer shows "no more"
                    // only if an earlier load returned rows.
                    if (ValidationUtils.isNonEmptyList(fetchedGames)) {
                        listView.getFrooterLayout().showNoMore();
                    }
                    errorLayout.setErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failed page is stepped back so the next load-more asks for it again.
                page--;
                listView.stopLoadMore();
            }

        });
    }


}
