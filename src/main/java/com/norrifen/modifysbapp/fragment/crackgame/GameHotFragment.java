/*
 * Shows one category's games with order 1 in a pull-to-refresh list. It pages through either the
 * game-category endpoint by id or the crack-items endpoint by type. listType and categoryId come
 * from the constructor or, after recreation, from the saved state; listType "1" selects the id
 * request, and any other value, null included, selects the type request. Refresh, reload and
 * load-more all go through the two loaders, and parseResponse alone moves the shared page counter
 * forward. lastRefreshTime throttles refresh and load-more together to one request per second.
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

public class GameHotFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    View rootView;
    private RefreshListview listView;
    private GameListAdapter4 adapter;
    /**
     * Time of the last refresh or load-more request in milliseconds; both handlers share it, so
     * each one throttles the other.
     */
    private long lastRefreshTime;
    /**
     * Next page to request. It moves forward only in parseResponse after a successful page, so a
     * failed load-more asks for the same page again.
     */
    int page = 1;
    /**
     * Holds only the rows of the current response, because every successful parse clears it first.
     */
    private List<AppInfo> dataList = new ArrayList<AppInfo>();
    private List<AppInfo> tempList = new ArrayList<AppInfo>();
    private LoadDataErrorLayout loadErrorLayout;
    String categoryId;
    String listType;

    public GameHotFragment() {
    }

    /**
     * Arguments live in fields, not in a Bundle. A fragment the system recreates through the
     * no-arg constructor gets both back from onSaveInstanceState in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public GameHotFragment(String categoryId, String listType) {
        if (categoryId != null) {
            this.categoryId = categoryId;
        }

        if (listType != null) {
            this.listType = listType;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creations and is detached from its previous
        // parent before it is returned, because a view can have only one parent.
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
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // A saved state overrides the constructor's values; after a no-arg construction with no
        // saved state, both fields stay null.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString("categoryId");
            listType = savedInstanceState.getString("listType");
        }
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list);
        listView.setListViewListener(this);
        ListViewUtil.setupListView(listView);
        loadErrorLayout = ((LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout));
        loadErrorLayout.setReLoadBtnListener(this);
        // A null listType throws NullPointerException from equals, and the catch turns it into the
        // type request, so null behaves like any value other than "1".
        try {
            if (listType.equals("1")) {
                loadHotById();
            } else {
                loadHotByType();
            }
        } catch (Exception e) {
            loadHotByType();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("categoryId", categoryId);
        outState.putString("listType", listType);
    }

    @Override
    public void onResume() {
        // The adapter exists only after the first page has loaded; on resume its rows are redrawn
        // from its current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Sends the current page to the game-category endpoint with the category as id; it differs
     * from loadHotByType only in path and parameter key.
     */
    private void loadHotById() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("id", categoryId);
        params.put("order", 1);
        HttpUtils.request(AppConstants.gameCategoryPath, params,
                new LoadErrorCallback<String>(getActivity(), loadErrorLayout) {

                    @Override
                    public void onSuccess(String response) {
                        // The error layout is hidden before parsing, and any exception while
                        // parsing or binding brings it back as a server error.
                        loadErrorLayout.hideErrorLayout();
                        try {
                            parseResponse(response);
                        } catch (Throwable e) {
                            loadErrorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        }
                    }
                });
    }

    private void loadHotByType() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("type", categoryId);
        params.put("order", 1);
        HttpUtils.request(AppConstants.crackItemsPath, params,
                new LoadErrorCallback<String>(getActivity(), loadErrorLayout) {

                    @Override
                    public void onSuccess(String response) {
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
        // error is read as a string, so a numeric 0 and the text "0" both count as success.
        if ("0".equals(jsonObject.getString("error"))) {
            dataList.clear();
            tempList = JSONArray.parseArray(
                    jsonObject.getString("data"), AppInfo.class);
            if (tempList.size() > 0) {
                dataList.addAll(tempList);
            }
            if (page == 1) {
                // the adapter keeps its own list, so emptying dataList for the next page leaves its rows
                this.adapter = new GameListAdapter4(getActivity(), new ArrayList<AppInfo>(dataList), listView, getActivity());
                listView.setAdapter(adapter);
                // The counter is set to 2 here rather than incremented, so a refresh from any page
                // starts paging again at 2.
                page = 2;
            } else {
                // This page's rows go through AppListUtils.removeDuplicates before they are
                // appended, and only then does the counter move on, for example from 3 to 4.
                AppListUtils.removeDuplicates(dataList);
                adapter.appendItems(dataList);
                page++;
                ListViewUtil.finishLoading(listView);
            }
        } else {
            // A server error on the first page shows the error layout; on a later page it only
            // marks the footer as having no more data and leaves the earlier rows in place.
            if (page == 1) {
                loadErrorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            } else {
                listView.getFrooterLayout().showNoMoreData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes within a second of the last request are ignored. Example: lastRefreshTime 5000
        // and now 5800 give 800, which is not above 1000, so nothing is sent.
        if ((System.currentTimeMillis() - lastRefreshTime) > 1000) {
            page = 1;
            try {
                if (listType.equals("1")) {
                    loadHotById();
                } else {
                    loadHotByType();
                }
            } catch (Exception e) {
                loadHotByType();
            }

            lastRefreshTime = System.currentTimeMillis();
            // The refresh indicator is closed right after the request is sent, without waiting for
            // the response.
            ListViewUtil.finishLoading(listView);
        }
    }

    @Override
    public void onLoadMore() {
        // page is not changed here; the request asks for the value parseResponse left behind.
        if ((System.currentTimeMillis() - lastRefreshTime) > 1000) {
            try {
                if (listType.equals("1")) {
                    loadHotById();
                } else {
                    loadHotByType();
                }
            } catch (Exception e) {
                loadHotByType();
            }
            lastRefreshTime = System.currentTimeMillis();
        } else {
            // Nothing is asked within a second of the last ask; the footer the list set to
            // loading goes back, or it would refuse every later load-more.
            listView.stopLoadMore();
        }
    }

    @Override
    public void onReload() {
        // The reload button is not throttled and does not update lastRefreshTime.
        page = 1;
        try {
            if (listType.equals("1")) {
                loadHotById();
            } else {
                loadHotByType();
            }
        } catch (Exception e) {
            loadHotByType();
        }
    }
}
