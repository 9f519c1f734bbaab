/*
 * Shows one category's apps in a paged list filled from the Tencent assistant SDK. newInstance
 * stores category, tagId and categoryKey. When the category is "全部", pages come from request
 * command 1 keyed by categoryKey; otherwise they come from command 13 keyed by tagId. Becoming
 * visible fetches the first page, onLoadMore fetches later ones and onReload repeats the current
 * request. Each successful response replaces pageContext and that branch's more-pages flag, builds
 * the adapter on the first page or appends to it afterwards, sets the footer from the page size
 * and reports the shown apps.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tencent.assistant.supersdk.APISDK;
import com.tencent.assistant.supersdk.DataCallback;

import java.util.List;

import org.json.JSONObject;

public class TencentCatContentFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private View rootView;
    private LoadDataErrorLayout loadErrorLayout;
    private RefreshListview listView;
    private GameListAdapter4 adapter;
    /**
     * Holds only the latest page's converted rows and is reassigned on every success. The failure
     * branches switch the footer to "no more" only when it is non-empty.
     */
    List<AppInfo> apps;
    private int pageIndex = 1;

    private String category;
    /**
     * Stays true until the first "全部" page succeeds. While it is true, becoming visible triggers a
     * load, and the success branch builds a new adapter instead of appending.
     */
    private boolean firstLoadAll = true;
    /**
     * Both flags take hasNext from the latest response of their branch, and onLoadMore reads them
     * to decide whether another request is sent.
     */
    private boolean hasMoreTag = true;
    private boolean hasMoreAll = true;
    private String categoryKey;
    /**
     * Paging cursor returned by the server. It is empty for the first request, replaced after each
     * success and sent with the next request. A failure leaves it unchanged, so onReload asks
     * again for the page that failed.
     */
    private String pageContext = "";
    /**
     * Converted with Integer.valueOf in loadTag. A value that is not a decimal integer throws
     * inside the try and ends in the server-error layout without any request being sent.
     */
    private String tagId;

    public static TencentCatContentFragment newInstance(String category, String tagId, String categoryKey) {
        TencentCatContentFragment fragment = new TencentCatContentFragment();
        fragment.category = category;
        fragment.tagId = tagId;
        fragment.categoryKey = categoryKey;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cat_content_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews looks views up in rootView, so onCreateView must have run first; it also wires
        // the list and reload callbacks to this fragment.
        initViews();
    }

    /**
     * Counterpart of firstLoadAll for the tag branch; the first successful tag page clears it.
     */
    private boolean firstLoadTag = true;

    /**
     * A transition to visible sends a request only while the first page has not yet loaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            // Only a response with status 0 clears the first-load flags. A failed first page is
            // therefore fetched again the next time the fragment becomes visible.
            if ("全部".equals(category)) {
                if (firstLoadAll) {
                    loadAll();
                }
            } else if (firstLoadTag) {
                loadTag();
            }
        }
    }

    @Override
    public void onResume() {
        // Redraws rows already shown when the fragment resumes. The adapter stays null until a
        // first page has arrived.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        ListViewUtil.setupListView(listView);
        listView.setListViewListener(this);
        loadErrorLayout.setReLoadBtnListener(this);
    }

    private void loadAll() {
        JSONObject params = new JSONObject();

        try {
            params.put("categoryKey", categoryKey);
            params.put("pageContext", pageContext);
            // The page size of 10 is also the threshold the success branch compares this page's
            // row count against.
            params.put("pageSize", 10);
            Log.e("getAll", params.toString());
            // Command 1 serves the "全部" list. The callback receives a status, where 0 means
            // success, and the JSON body.
            APISDK.getInstance().dataGetter().request(1, params.toString(), new DataCallback() {
                @Override
                public void onResponse(int seq, int cmdId, int status, String json) {
                    Log.e("getAll", json);
                    Log.e("getAll", status + "");
                    if (status == 0) {
                        loadErrorLayout.hideLayout();
                        com.alibaba.fastjson.JSONObject object = JSON.parseObject(json);
                        String array = object.getString("appList");
                        // hasNext gates onLoadMore and pageContext is the cursor for the next
                        // call; both are stored before the rows are handled.
                        hasMoreAll = object.getBoolean("hasNext");
                        pageContext = object.getString("pageContext");
                        List<AppBean> appList = JSON.parseArray(array, AppBean.class);
                        apps = ListViewUtil.toAppInfoList(appList);
                        AppListUtils.markInstalledApps(apps, getActivity());
                        // The first successful page creates the adapter and attaches it. Later
                        // pages append to that adapter and end the load-more indicator.
                        if (firstLoadAll) {
                            firstLoadAll = false;
                            adapter = new GameListAdapter4(getActivity(), apps, listView, getActivity());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addApps(apps);
                            listView.stopLoadMore();
                        }

                        // Counts the rows of this page only. A page of 7 shows "no more", and so
                        // does a later page of 3 after 10 rows. Loading itself is gated by hasNext
                        // in onLoadMore.
                        if (apps.size() < 10) {
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }

                        cacheApps(appList);

                    } else {
                        // On failure, the footer switches to "no more" only when the latest page
                        // held rows, and the error layout covers the list with its reload button.
                        if (ValidationUtils.isNonEmptyList(apps)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
            });
        } catch (Exception e) {
            // Reached if building the parameters or issuing the request throws. The null check
            // covers a call made before initViews has found the layout.
            e.printStackTrace();

            if (loadErrorLayout != null) {
                loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        }
    }

    private void loadTag() {
        try {
            // Same request shape as loadAll, but built with fastjson's JSONObject and a numeric
            // tagId in place of categoryKey.
            com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
            params.put("pageContext", pageContext);
            params.put("pageSize", 10);
            params.put("tagId", Integer.valueOf(tagId));

            Log.e("tencent", params.toJSONString());

            // Command 13 serves tag pages. The response handling mirrors loadAll, using hasMoreTag
            // and firstLoadTag.
            APISDK.getInstance().dataGetter().request(13, params.toJSONString(), new DataCallback() {
                @Override
                public void onResponse(int seq, int cmdId, int status, String json) {
                    Log.e("getItemData", json);
                    if (status == 0) {
                        loadErrorLayout.hideLayout();
                        com.alibaba.fastjson.JSONObject object = JSON.parseObject(json);
                        String array = object.getString("appList");
                        hasMoreTag = object.getBoolean("hasNext");
                        pageContext = object.getString("pageContext");
                        List<AppBean> appList = JSON.parseArray(array, AppBean.class);
                        apps = ListViewUtil.toAppInfoList(appList);
                        AppListUtils.markInstalledApps(apps, getActivity());
                        if (firstLoadTag) {
                            firstLoadTag = false;
                            adapter = new GameListAdapter4(getActivity(), apps, listView, getActivity());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addApps(apps);
                            listView.stopLoadMore();
                        }

                        if (apps.size() < 10) {
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }

                        cacheApps(appList);

                    } else {
                        if (ValidationUtils.isNonEmptyList(apps)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            if (loadErrorLayout != null) {
                loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        }
    }

    /**
     * Reports statistics and stores nothing. It sends one page-show report on the calling thread,
     * then one report per app on a new background thread. A list that isNonEmptyList rejects sends
     * no report.
     */
    private void cacheApps(List<AppBean> appList) {
        if (ValidationUtils.isNonEmptyList(appList)) {
            StatReporter.reportPageShow();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (AppBean appInfo : appList) {
                        StatReporter.reportListAppShow(appInfo);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onReload() {
        // Repeats the branch the category selects, using the pageContext left by the last success.
        if ("全部".equals(category)) {
            loadAll();
        } else {
            loadTag();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // When the latest response said hasNext was false, the load-more indicator stops without a
        // request being sent.
        if ("全部".equals(category)) {
            if (hasMoreAll) {
                loadAll();
            } else {
                listView.stopLoadMore();
            }
        } else {
            if (hasMoreTag) {
                loadTag();
            } else {
                listView.stopLoadMore();
            }
        }
    }
}
