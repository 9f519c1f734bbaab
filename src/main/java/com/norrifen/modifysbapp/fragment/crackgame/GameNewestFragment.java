/*
 * Shows one category's games with order 2 in a pull-to-refresh list, paging through one endpoint
 * that is chosen once when the activity is created. onActivityCreated restores listType and
 * categoryId from any saved state. It then picks the game-category path with key id when listType
 * is "1", and the crack-items path with key type otherwise, and loadNewest sends every request
 * with that pair. parseResponse builds the adapter on page 1, appends later pages and is the only
 * place the page counter moves forward. lastRefreshTime throttles refresh and load-more together
 * to one request per second.
 */
package com.norrifen.modifysbapp.fragment.crackgame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameNewestFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    View rootView;
    private RefreshListview listView;
    private GameListAdapter4 adapter;
    /**
     * Shared by onRefresh and onLoadMore, so a load-more within a second of a refresh is refused.
     */
    private long lastRefreshTime;
    int page = 1;
    private LoadDataErrorLayout loadErrorLayout;
    /**
     * requestUrl and paramKey stay empty until onActivityCreated fills them, and that happens just
     * before its first call to loadNewest.
     */
    String requestUrl = "";
    String emptyText = "";
    /**
     * Holds only the rows of the latest response, because every successful parse clears it first.
     */
    private List<AppInfo> dataList = new ArrayList<AppInfo>();
    private List<AppInfo> tempList = new ArrayList<AppInfo>();
    String paramKey="";
    String categoryId;
    String listType;

    public GameNewestFragment() {
    }

    /**
     * Arguments live in fields. A fragment the system recreates through the no-arg constructor
     * gets listType and categoryId back from onSaveInstanceState in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public GameNewestFragment(String categoryId, String listType) {
        if (categoryId != null) {
            this.categoryId = categoryId;
        }

        if (listType != null) {
            this.listType = listType;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across view re-creations and is detached from its old parent
        // first, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.homef_subjectf_layout, null);
        }
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("categoryId", categoryId);
        outState.putString("listType", listType);
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Saved values replace the constructor's; after a no-arg recreation with no saved state,
        // both fields stay null.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("categoryId");
            listType = savedInstanceState.getString("listType");
        }
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list);
        listView.setListViewListener(this);
        ListViewUtil.setupListView(listView);
        loadErrorLayout = ((LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout));
        loadErrorLayout.setReLoadBtnListener(this);
        // "1".equals is null-safe, so a null listType takes the type branch without an exception.
        if ("1".equals(listType)) {
            requestUrl = AppConstants.gameCategoryPath;
            paramKey = "id";
        } else {
            requestUrl = AppConstants.crackItemsPath;
            paramKey = "type";
        }
        loadNewest();

    }

    private void loadNewest() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put(paramKey, categoryId);
        params.put("order", 2);
        HttpUtils.request(requestUrl, params,
                new LoadErrorCallback<String>(getActivity(), loadErrorLayout) {

                    @Override
                    public void onSuccess(String response) {
                        // The error layout is hidden before parsing, and any exception while
                        // parsing or binding turns it back on as a server error.
                        loadErrorLayout.hideErrorLayout();
                        try {
                            parseResponse(response);
                        } catch (Throwable e) {
                            loadErrorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        }
                    }
                });
    }

    private void parseResponse(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        // error is compared as a string, so both a numeric 0 and the text "0" count as success.
        if ("0".equals(jsonObject.getString("error"))) {
            dataList.clear();
            tempList = JSONArray.parseArray(
                    jsonObject.getString("data"), AppInfo.class);
            if (tempList.size() > 0) {
                dataList.addAll(tempList);
            }
            if (page == 1) {
                // the adapter keeps its own list, so emptying dataList for the next page leaves its rows
                adapter = new GameListAdapter4(getActivity(), new ArrayList<AppInfo>(dataList), listView, getActivity());
                listView.setAdapter(adapter);
                // The next request asks for page 2, and each later success counts up from there.
                page = 2;
            } else {
                // This page's rows pass through AppListUtils.removeDuplicates before they are
                // appended, and only after that does the counter advance, for example from 2 to 3.
                AppListUtils.removeDuplicates(dataList);
                adapter.appendItems(dataList);
                page++;
                ListViewUtil.finishLoading(listView);
            }
        } else {
            // A server error on the first page shows the error layout; on later pages only the
            // footer changes to no more data.
            if (page == 1) {
                loadErrorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            } else {
                listView.getFrooterLayout().showNoMoreData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ignored within a second of the last request. Example: 4000 then 4700 differ by 700,
        // which is not above 1000.
        if ((System.currentTimeMillis() - lastRefreshTime) > 1000) {
            page = 1;
            loadNewest();
            lastRefreshTime = System.currentTimeMillis();
            // Closes the refresh indicator immediately, before the response arrives.
            ListViewUtil.finishLoading(listView);
        }
    }

    @Override
    public void onLoadMore() {
        if ((System.currentTimeMillis() - lastRefreshTime) > 1000) {
            // Uses the page counter as parseResponse left it; only a successful parse advances it,
            // so a failed request means the same page is asked for again.
            loadNewest();
            lastRefreshTime = System.currentTimeMillis();
        } else {
            // Nothing is asked within a second of the last ask; the footer the list set to
            // loading goes back, or it would refuse every later load-more.
            listView.stopLoadMore();
        }
    }

    @Override
    public void onReload() {
        // Reload skips the one-second throttle and leaves lastRefreshTime unchanged.
        page = 1;
        loadNewest();
    }


}
