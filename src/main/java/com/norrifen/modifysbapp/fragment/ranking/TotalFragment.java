/*
 * Shows a ranking list in two parts: the first three games of page 1 appear as large icons in a
 * header grid, and the rest of page 1 and every later page appear as list rows. requestData posts
 * the stored "crc" value and the current page to rankItemsType4Path. handleResponse uses the page
 * number to choose between rebuilding the header and adapter and appending rows. The first request
 * fires when the Fragment becomes visible while needLoad is set. Pull-to-refresh goes back to page
 * 1, load-more asks for the current page, and both share a one-second throttle through
 * lastClickTime.
 */
package com.norrifen.modifysbapp.fragment.ranking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AppRankListAdapter;
import com.norrifen.modifysbapp.adapter.RankHeadAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  全部
 */
public class TotalFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener{
    /**
     * Kept across view recreation so the inflated layout, its header and its adapters survive when
     * the Fragment's view is rebuilt.
     */
    private View rootView;
    private LoadDataErrorLayout errorLayout;
    private long lastClickTime;
    /**
     * True until the first request is sent after the page becomes visible; reset to true when the
     * Fragment is restored from saved state.
     */
    boolean needLoad = true;
    private List<AppInfo> headGames = new ArrayList<>();
    private List<AppInfo> listGames = new ArrayList<>();
    private WithoutHeaderListview listView;
    private AppRankListAdapter listAdapter;
    private View headView;
    private GridView headGridView;
    RankHeadAdapter gridAdapter;
    /**
     * The next page to request: set to 2 after page 1 succeeds and raised by one after each later
     * page succeeds, so a failed page is asked for again.
     */
    public int page = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call and then reused.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.rankf_game_common_layout, container, false);
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned; otherwise attaching it again throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // Activity销毁时与之绑定的Fragment会被重建，
        if(null != bundle){
            needLoad = true;
            page = 1;
        }
        initViews();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Continues only when the page is visible and still needs its first load; needLoad is
        // cleared before the request so later visibility changes do not reload.
        if (!(getUserVisibleHint() && needLoad)){
            return;
        }
        needLoad = false;
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An entry is written so the saved state is not empty; onActivityCreated treats a non-null
        // bundle as a rebuild.
        outState.putString("destory","destory");
    }

    /**
     * 发送网络请求
     */
    private void requestData() {
        // page is read when the request is built, so the caller must set it first (refresh sets it
        // to 1, load-more leaves it).
        Map<String, Object> params = new HashMap<>();
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("page", page);
        // LoadErrorCallback receives errorLayout, so request failures can be reported through it;
        // only a successful body reaches handleResponse.
        HttpUtil.request(AppConstants.rankItemsType4Path, params, new LoadErrorCallback<String>(getActivity(), errorLayout) {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }
        });
    }
    /**
     * 处理请求
     */
    private void handleResponse(String response) {
        // Any earlier error view is hidden before the new result is shown.
        errorLayout.hideError();
        try {
            JSONObject jsonObj = JSON.parseObject(response);
            // Only the string "0" in the error field counts as success; any other value or a
            // missing field takes the error branch.
            if ("0".equals(jsonObj.getString("error"))) {
                List<AppInfo> apps = JSONArray.parseArray(jsonObj.getString("data"), AppInfo.class);
               // On page 1 the first three entries fill the header grid and the rest fill a new
               // list adapter. For example, 20 entries give 3 header icons and 17 rows. With fewer
               // than three entries they all go to the header grid and the list starts empty.
               if (page  == 1) {
                    // The header slice is copied into a new ArrayList because subList returns a
                    // view backed by apps.
                    initHeadGrid(new ArrayList<>(apps.subList(0,Math.min(3,apps.size()))));
                    List<AppInfo> listData = apps.subList(Math.min(3,apps.size()),apps.size());
                    listAdapter = new AppRankListAdapter(getActivity(), listData, listView,getActivity());
                    listView.setAdapter(listAdapter);
                    // Page 1 was just rendered, so the next load-more asks for page 2.
                    page = 2;
                } else {
                    // Later pages only add rows; the header grid keeps the games from page 1.
                    listAdapter.addItems(apps);
                    page++;
                    listView.onLoadComplete();
                }
            } else {  // 值 = 1 第一页没加载到数据
                // A server error on page 1 replaces the content with the error layout; on later
                // pages the list already shows earlier data, so only the footer's load state is
                // ended.
                if (page == 1){
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }else {
                    listView.onLoadComplete();
                }
            }
        } catch (Throwable e) {
            if (page == 1 ){
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }else {
                listView.onLoadComplete();
            }
        }
    }


    /**
     * Init views of current Fragment
     */
    private void initViews() {
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
        // ListViewUtil configures the list before the listener and header are attached.
        ListViewUtil.setupListView(listView);
        listView.setListViewListener(this);


        // initViews runs on every onActivityCreated, but the header is inflated and added only
        // once, so the cached list never gets a second header.
        if (headView == null) {
            headView = ViewUtil.inflateLayout(getActivity(), R.layout.rank_head_layout); //将head_layout加载到headerview
            headGridView = (GridView) ViewUtil.findChildView(headView, R.id.rank_head_gridview);
            listView.addHeaderView(headView);
        }

    }

    /*初始化headview的3个大图标*/
    private void initHeadGrid(List<AppInfo> row1GameLists) {
        // A new adapter is built on each page-1 response, so a refresh replaces the three header
        // games.
        gridAdapter = new RankHeadAdapter(getActivity(), row1GameLists, getActivity(),"zb");
        headGridView.setAdapter(gridAdapter);
        headGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked AppInfo is taken from the grid's adapter at that position; any
                    // exception from the cast or navigation is printed and ignored.
                    AppInfo app = (AppInfo) parent.getItemAtPosition(position);
                    AppNavigator.handleAppClick(app, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both adapters are redrawn when the page returns to the foreground, but only if they have
        // been created.
        if (!ValidationUtils.isEmptyValue(listAdapter)) {
            listAdapter.notifyDataSetChanged();
        }
        if (ValidationUtils.isNotEmptyValue(gridAdapter)) {
            gridAdapter.notifyDataSetChanged();
        }
        // Starts a TalkingData page session keyed by the class name; onPause ends the same
        // session.
        TCAgent.onPageStart(getContext(), this.getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), this.getClass().toString());
    }

    @Override
    public void onReload() {
        requestData();
    }
    @Override
    public void onRefresh() {
        // Refresh and load-more share lastClickTime, e.g. a refresh at 5000 ms blocks a load-more
        // at 5800 ms but allows one at 6001 ms.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            page = 1;
            requestData();
            lastClickTime = System.currentTimeMillis();
            // The refresh indicator starts only when a request was actually sent.
            ListViewUtil.beginRefresh(listView);
        }
    }

    @Override
    public void onLoadMore() {
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            // page is not advanced here; handleResponse advances it only after a successful
            // response.
            requestData();
            lastClickTime = System.currentTimeMillis();
        }
    }
}
