/*
 * Shows the hot-search app list, paged from the server into a RefreshListview with pull refresh,
 * load-more and a reload button in the error layout. Every trigger calls loadSearchList with the
 * current page. Its success callback builds the adapter on page 1 and sets page to 2, or appends
 * later pages and increments page. onFinished closes the load-more footer when each request ends.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.SearchAppAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotSearchListActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private SearchAppAdapter adapter;
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    private List<AppInfo> results = new ArrayList<>();
    /**
     * Next page to request: 2 after the first page, one more after each appended page, and back to
     * 1 only in onRefresh.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.rankf_gameweb_layout);
        this.setTitleText("热搜榜");
        findViews();
        loadSearchList();
    }

    private void loadSearchList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        HttpUtil.request(AppConstants.hotSearchPath, params, new LoadErrorCallback<String>(this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                // The error layout is hidden before the error code is read; a nonzero code on page
                // 1 shows it again below.
                errorLayout.dismiss();
                results = new ArrayList<>();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    int error = jsonObject.getIntValue("error");
                    // Data is parsed before the error code is checked. If parsing throws, the
                    // catch only prints, so page and adapter stay as they were.
                    results = JSONArray.parseArray(jsonObject.getString("data"), AppInfo.class);
                    if (page == 1) {
                        // On page 1 a nonzero code shows the empty state. On later pages it is
                        // read as the end of the list, and the footer shows no-more without
                        // advancing page.
                        if (error == 0) {
                            // Every page-1 success creates a new adapter, so a refresh replaces
                            // the old rows instead of adding to them.
                            adapter = new SearchAppAdapter(getBaseContext(), results, HotSearchListActivity.this);
                            listView.setAdapter(adapter);
                            page = 2;
                        } else {
                            errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                        }
                    } else {
                        if (error == 0) {
                            adapter.addItems(results);
                            page++;
                        } else {
                            listView.getFrooterLayout().showNoMore();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cancellation is overridden as a no-op; completion resets the load-more footer once
            // the page has arrived (or failed).
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                listView.stopLoadMore();
            }
        });
    }

    private void findViews() {
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        listView.setListViewListener(this);
        ListViewUtil.initListView(listView);
        errorLayout.setReLoadBtnListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        results.clear();
        // Going back to page 1 makes the response rebuild the adapter rather than append.
        page = 1;
        // The refresh header is closed right away, before the new data arrives.
        listView.stopRefresh();
        loadSearchList();
    }

    @Override
    public void onLoadMore() {
        loadSearchList();
    }

    @Override
    public void onReload() {
        // Reload sends whatever page is current; after a failed first page that is still 1, so
        // success rebuilds the list.
        loadSearchList();
    }
}
