/*
 * Pages a game list from runGamePath inside the BannerBaseActivity header and content frame.
 * initViews wires the list and the error layout, then fetches page 1. requestList sends the crc
 * from prefs with currentPage. The first page creates and attaches the adapter, and later pages
 * append and advance the page. Reload and refresh reset to page 1. Refresh and load-more share
 * lastRefreshTime, which limits them to one request per second.
 */
package com.norrifen.modifysbapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameAppListAdapter2;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxGameActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    GameAppListAdapter2 adapter;
    List<AppInfo> games;
    boolean loadFailed;
    int currentPage = 1;
    TextView spareTextView;
    TextView extraTextView;
    TextView footerHintText;
    /**
     * Shared by onRefresh and onLoadMore, so a call to either blocks both for the next second.
     */
    private long lastRefreshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.homef_selectf_layout);
        setTitleText("宝盒游戏");
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listView = ViewUtil.findActivityView(this, R.id.pull_refresh_list_selet);
        listView.setListViewListener(this);
        footerHintText = (TextView) ViewUtil.findChildView(listView.getFrooterLayout(), R.id.footer_hint_text);
        // The footer hint is shown in white text.
        footerHintText.setTextColor(Color.WHITE);
        ListViewUtil.setupListView(listView);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
        requestList();
    }

    /**
     * 获取游戏列表
     */
    private void requestList() {
        Map<String, Object> params = new HashMap<>();
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("page", currentPage);
        HttpUtil.get(AppConstants.runGamePath + AppConstants.channelQuery, params, new LoadErrorCallback<String>(this, null) {
            @Override
            public void onSuccess(String result) {
                errorLayout.hideErrorView();
                try {
                    JSONObject obj = JSON.parseObject(result);
                    // error is compared as text, so a numeric 0 in the JSON also matches; any
                    // other value leaves the list unchanged.
                    if ("0".equals(obj.getString("error"))) {
                        List<AppInfo> apps = JSONArray.parseArray(obj.getString("data"), AppInfo.class);
                        if (currentPage == 1) {
                            adapter = new GameAppListAdapter2(BoxGameActivity.this, apps, listView, BoxGameActivity.this);
                            listView.setAdapter(adapter);
                            ViewUtil.setVisibility(View.VISIBLE, listView);
                            // After page 1, currentPage jumps to 2, so the next load-more asks for
                            // page 2.
                            currentPage = 2;
                        } else {
                            adapter.addItems(apps);
                            currentPage++;
                            // A page with fewer than 10 items is treated as the last; 7 items
                            // shows the no-more-data footer, while exactly 10 keeps paging open.
                            if (apps.size() < 10) {
                                listView.getFrooterLayout().showNoMoreData();
                            } else {
                                listView.stopLoadMore();
                            }
                        }
                    }
                } catch (Throwable e) {
                    loadFailed = true;
                    listView.stopLoadMore();
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        // The existing rows are redrawn on each return to the screen; nothing is fetched again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onReload() {
        currentPage = 1;
        requestList();
    }

    @Override
    public void onRefresh() {
        // Calls within 1000 ms of the last request are ignored; a refresh at t and another at
        // t+600 ms sends only one request.
        if (System.currentTimeMillis() - lastRefreshTime > 1000) {
            currentPage = 1;
            requestList();
            lastRefreshTime = System.currentTimeMillis();
            // The refresh indicator is stopped as soon as the request is sent, not when the reply
            // arrives.
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, currentPage is kept, so this asks for the next page that the last
        // success set up.
        if (System.currentTimeMillis() - lastRefreshTime > 1000) {
            requestList();
            lastRefreshTime = System.currentTimeMillis();
        }
    }
}
