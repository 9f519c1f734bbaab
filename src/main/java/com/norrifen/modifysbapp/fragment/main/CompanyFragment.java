/*
 * Shows a paged ranking of companies fetched from changshangRankPath in a list without a pull
 * header. Tapping a row opens CompanyContentPagerActivity with that entry's id. The hasMore flag
 * gates requests: setUserVisibleHint and onLoadMore check and close it, and the callbacks reopen
 * it after a success or a failed request. The stored "crc" value goes with every request. onResume
 * and onPause report page views to TCAgent.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.adapter.CompanyListAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏厂商fragment
 */
public class CompanyFragment extends Fragment implements LoadDataErrorLayout.ReloadListener,
        WithoutHeaderListview.ListViewListener {
    private View rootView;

    /**
     * Acts as a gate. It is false while a request is in flight or after a server error, and true
     * after a success or a failed request. This blocks duplicate first loads and duplicate
     * load-more calls.
     */
    boolean hasMore = true;
    private long lastRefreshTime;

    /**
     * onLoadMore increments it before requesting, a success sets it to the page received, and
     * onError steps it back by one.
     */
    private int page = 1;
    private WithoutHeaderListview listView;
    private LoadDataErrorLayout loadErrorLayout;
    private CompanyListAdapter adapter;
    private List<AppInfo> companies;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is recreated. It must be detached from its old parent
        // first, because a View with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rankf_game_common_layout, container, false);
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
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Whenever the tab becomes visible while the last request succeeded or failed, page 1 is
        // requested again.
        if (getUserVisibleHint()) {
            // A visible tab requests page 1 only while the gate is open, and the gate stays closed
            // until the request's callback runs.
            if (hasMore) {
                hasMore = false;
                loadPage(1);
            }
        }
    }

    private void loadPage(final int pageNo) {
        Map<String, Object> params = new HashMap<>();
        // The stored "crc" value is sent with every page request.
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("page", pageNo);

        HttpUtil.request(AppConstants.changshangRankPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                String error = object.getString("error");

                // The error layout is hidden before error is checked and shown again below on a
                // server error.
                loadErrorLayout.hide();
                if ("0".equals(error)) {
                    hasMore = true;
                    // Page 1 again (the tab shown again) starts the count over.
                    page = pageNo;
                    companies = JSONArray.parseArray(object.getString("data"), AppInfo.class);
                    // Page 1 builds a new adapter, so showing the tab again replaces the rows.
                    // Later pages append and end the load-more spinner.
                    if (pageNo == 1) {
                        adapter = new CompanyListAdapter(getContext(), companies, listView, CompanyFragment
                                .this.getActivity());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addData(companies);
                        listView.stopLoadMore();
                    }

                    if (adapter != null) {
                        // Only the latest page's size is checked. A page of 7 rows shows "no more"
                        // and a page of 10 shows "load more". A missing "data" array leaves
                        // companies null, which counts as no more.
                        if (companies == null || companies.size() < 10) {
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    }
                } else {
                    // After a server error, load-more and visibility reloads stay blocked.
                    // onReload, which ignores the gate, can still request page 1.
                    hasMore = false;
                    if (ValidationUtils.isNonEmptyList(companies)) {
                        listView.getFrooterLayout().showNoMore();
                    }
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }

                // On a server error companies keeps its last successful value, so this runs only
                // when that value, or the page just parsed, is null or empty.
                if (!ValidationUtils.isNonEmptyList(companies)) {
                    ListViewUtil.bindListView(getContext(), listView);
                }
            }

            @Override
            public void onError(Throwable err, boolean isOnCallback) {
                // Step back to the page that failed so the next scroll asks for it again.
                if (pageNo > 1) {
                    page = pageNo - 1;
                } else {
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
                // Reopens the gate after any failure. For example, if page 3 fails, page becomes 2
                // and the next load-more requests 3 again.
                hasMore = true;
                listView.stopLoadMore();
            }
        });
    }

    private void initViews() {
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list);
        listView.setListViewListener(this);
        ListViewUtil.initListView(listView);

        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        loadErrorLayout.setReLoadBtnListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo appInfo = companies.get(position);

                Intent intent = new Intent(getContext(), CompanyContentPagerActivity.class);
                intent.putExtra("companyId", appInfo.getId());
                getContext().startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the held rows on return once an adapter exists.
        if (!ValidationUtils.isEmptyValue(adapter)) {
            adapter.notifyDataSetChanged();
        }
        // Starts a TCAgent page visit keyed by the class name. onPause ends it with the same key.
        TCAgent.onPageStart(getContext(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().toString());
    }

    @Override
    public void onReload() {
        // Requests page 1 without checking or closing the gate.
        loadPage(1);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With page at 1 and the gate open, page becomes 2 and page 2 is requested. The gate is
        // closed either way, so repeated scrolls send nothing until the callback reopens it.
        if (hasMore) {
            page++;
            loadPage(page);
        }
        hasMore = false;
    }
}
