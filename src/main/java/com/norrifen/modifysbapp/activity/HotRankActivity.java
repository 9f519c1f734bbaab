/*
 * Shows a "most popular" ranked app list paged from the server, and loads further pages
 * automatically as the list scrolls. onCreate calls initViews, which sets up the list (auto and
 * pull load on, pull refresh off) and calls loadData; loadData creates the adapter and requests
 * page 1. onLoadMore and the request callback coordinate through hasMore and page. hasMore gates
 * each new request, is cleared while a request is pending, and is set again on success or when a
 * later page fails. allItems gathers every page so a tapped row can be mapped back to its app.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotRankActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshListview.RefreshListener {

    private RelativeLayout backLayout;
    private TextView titleText;
    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private GameListAdapter adapter;
    private List<AppInfo> rankList = new ArrayList<>();
    /**
     * Every app received across all pages, in arrival order; onItemClick indexes into it.
     */
    private List<AppInfo> allItems = new ArrayList<>();
    /**
     * True when another page may be requested; onLoadMore starts a request only while it is set.
     */
    boolean hasMore = false;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_rank);
        initViews();
    }

    @Override
    public void initViews() {
        titleText = (TextView) ViewUtil.findActivityView(this, R.id.title_layout_backtv);
        backLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.errorDataLayout);
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pullRefreshList);
        listView.setListViewListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);

        backLayout.setOnClickListener(this);
        loadData();
    }

    @Override
    public void loadData() {
        titleText.setText("最热榜");
        adapter = new GameListAdapter(this);
        loadRankList();
    }

    private void loadRankList() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        // The request carries the user id stored under "uid", the installed version name, and the
        // page number.
        params.put("version", PackageUtil.getVersionName(getPackageManager(), getPackageName()));
        params.put("page", page);
        HttpUtil.request(AppConstants.newGameQueryPath, params, new LoadErrorCallback<String>(this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                JSONObject responseObject = JSON.parseObject(result);
                int errorCode = responseObject.getIntValue("error");
                String response = responseObject.getString("data");
                if (errorCode == 0) {
                    errorLayout.dismiss();
                    hasMore = true;
                    // rankList holds only the page just received, while allItems.addAll keeps the
                    // running total.
                    rankList = JSON.parseArray(response, AppInfo.class);
                    allItems.addAll(rankList);
                    // Page 1 hands the list to the adapter and attaches it; later pages append and
                    // close the load-more footer.
                    if (page == 1) {
                        adapter.setGames(rankList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addGames(rankList);
                        listView.stopLoadMore();
                    }
                } else {
                    // A nonzero error code counts as the end of the data: hasMore stays false, so
                    // onLoadMore stops requesting.
                    hasMore = false;
                    // rankList still holds the last successful page, or the initial empty list, so
                    // the footer's bottom text appears only if something was loaded before.
                    if (ValidationUtils.isNonEmptyList(rankList)) {
                        listView.getFrooterLayout().setBottomTv();
                    }
                    // Only a failure on page 1 shows the server-error layout; a failure on a later
                    // page keeps the rows already shown.
                    if (page == 1) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed later page is stepped back so paging can resume; a failed first page
                // shows the error layout.
                if (page > 1) {
                    // For example, if page 3 fails, page goes back to 2, and the next load-more
                    // moves it to 3 again and retries.
                    page--;
                    hasMore = true;
                    listView.stopLoadMore();
                } else {
                    // First-page failures go to LoadErrorCallback, which was built with the error
                    // layout.
                    super.onError(ex, isOnCallback);
                }
            }
        });
    }

    /**
     * Left empty because pull refresh is turned off in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // page is raised before the request so the callback sees the new value. hasMore is
            // cleared right after, so further scroll triggers start no second request before this
            // response arrives.
            page++;
            loadRankList();
            hasMore = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one from allItems, so list position 1 maps to the first app
        // received.
        AppNavigator.handleAppClick(allItems.get(position - 1), this);
    }
}
