/*
 * Lists a user's collected games in a paging RefreshListview with a header row of collected
 * companies. The user is the "userId" extra, or the stored uid when that is empty; the "type"
 * extra only sets the title. Each onResume clears both lists, requests page 1 and rebuilds the
 * header, and onLoadMore asks for the next page while hasMore is true. The callback builds a new
 * adapter for page 1 and appends items for later pages. It fills hubGrid from the "changshang"
 * array, or swaps the header for a plain label when that array is empty.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.HomeGameAppAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.GridHorizontalScrollView_game;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏收藏页
 */
public class GameCollectionActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private String type;//1是我的收藏，否则是他的收藏
    private String userId;//用户ID
    private View headerView;    //列表头

    private LinearLayout itemLayout;
    private TextView titleTv;   //游戏收藏标题

    private GridHorizontalScrollView_game hubGrid;   //厂商列表
    private RelativeLayout companyLayout;   //厂商专区布局

    private TextView emptyTv;
    private RelativeLayout secondaryLayout;
    private LinearLayout footerLayout;
    private TextView countTv;
    LinearLayout.LayoutParams listParams;
    RelativeLayout bannerLayout;



    private HomeGameAppAdapter adapter;
    private List<AppInfo> apps;
    private GridHorizontalScrollView_game collectGrid;

    private GridHorizontalScrollView_game companyGrid;
    private LoadDataErrorLayout errorLayout;

    private RefreshListview listView;
    /**
     * The page last requested. loadCollections sets it, and onError rolls it back after a failed
     * load-more.
     */
    private int page = 1;
    private List<AppInfo> collectedApps = new ArrayList<AppInfo>();

    private long lastLoadTime = 0;
    /**
     * Set true by a successful response and false when that page has fewer than 10 items.
     * onLoadMore clears it, so one scroll sends at most one request until the next response.
     */
    public boolean hasMore = false;
    /**
     * Tells onResume whether headerView is attached, so the old header is removed before
     * initHeader adds a new one.
     */
    public boolean headerAdded = false;
    private List<AppInfo> companyApps = new ArrayList<AppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addContentLayout(R.layout.activity_game_collect_layout);
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        type = getIntent().getExtras().getString("type");
        userId = getIntent().getExtras().getString("userId");
        if (ValidationUtils.isNotEmptyValue(type)) {//不为空
            if ("1".equals(type)) {
                this.setTitleText("我的收藏");
            } else {
                this.setTitleText("Ta的收藏");
            }
        } else {//为空
            this.setTitleText("游戏收藏");
        }
    }

    /**
     * Finds the list and error views and turns on auto-load and pull-up loading, but not
     * pull-to-refresh. It inflates a fresh header whose company area opens CompanyCollectList, and
     * adds that header as selectable.
     */
    private void initHeader() {
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.app_common_load_listview);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        headerView = (View) ViewUtil.inflateLayout(GameCollectionActivity.this, R.layout.game_company_listviewhead);

        itemLayout = (LinearLayout) ViewUtil.findChildView(headerView, R.id.item_layout);
        titleTv = (TextView) ViewUtil.findChildView(headerView, R.id.gameTitleTv);
        companyLayout = (RelativeLayout) ViewUtil.findChildView(headerView, R.id.into_company);
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameCollectionActivity.this, CompanyCollectList.class));
            }
        });
        hubGrid = (GridHorizontalScrollView_game) ViewUtil.findChildView(headerView, R.id.view_hub);
        listView.addHeaderView(headerView, null, true);
        headerAdded = true;
    }

    @Override
    protected void onResume() {
        // Both lists are emptied before the reload, so the empty-view check sees no old data.
        companyApps.clear();
        collectedApps.clear();
        super.onResume();
        // Page 1 is requested before the header is rebuilt. The callback uses titleTv, hubGrid and
        // headerView, which initHeader assigns just below.
        this.loadCollections(1);

        if (headerAdded) {
            listView.removeHeaderView(headerView);
            headerAdded = false;
        }
        this.initHeader();

        // This refreshes an adapter from an earlier visit; the page 1 response replaces it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onReload() {

    }

    // ----------加载更多----------
    @Override
    public void onLoadMore() {
        // For example, on page 2 with hasMore true, a scroll requests page 3. hasMore then stays
        // false until a response sets it again.
        if (hasMore) {
            page++;
            loadCollections(page);
        }
        hasMore = false;
    }



    // ----------刷新----------
    @Override
    public void onRefresh() {
        // Restarts from page 1, which replaces the adapter.
        loadCollections(1);
    }

    private void loadCollections(final int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The "userId" extra is used when present; otherwise the stored uid.
        params.put("userid", ValidationUtils.isNotEmptyValue(userId) ? userId : PrefsUtils.getString("uid"));
        params.put("page", page);
        // Records the requested page so onError can tell whether a failure belongs to the latest
        // request.
        this.page = page;
        // The current time, so each request carries a different value.
        params.put("xx", System.currentTimeMillis());
        HttpUtils.requestWithBaseCallback(AppConstants.collectionsPath, params, new BaseCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only a failed load-more that is still the latest request. For
                // example, if page 3 fails while page is 3, page returns to 2 and hasMore becomes
                // true so the next scroll retries page 3. A page 1 failure only shows the error
                // layout.
                if (page > 1 && GameCollectionActivity.this.page == page) {
                    GameCollectionActivity.this.page = page - 1;
                    hasMore = true;
                    listView.stopLoadMore();
                }
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
            @Override
            public void onSuccess(String json) {
                Log.e("getCollections", json);
                JSONObject ret = JSON.parseObject(json);
                String error = ret.getString("error");
                errorLayout.hide();
                // "error" is compared as the string "0".
                if ("0".equals(error)) {
                    hasMore = true;
                    String changshang=ret.getString("changshang");
                    // Both fields are replaced with this response's arrays, so collectedApps holds
                    // only the latest page, not every loaded item.
                    collectedApps = JSON.parseArray(ret.getString("data"), AppInfo.class);
                    companyApps = JSON.parseArray(changshang, AppInfo.class);
                    if (page == 1) {//第一页
                        adapter = new HomeGameAppAdapter(GameCollectionActivity.this, collectedApps, listView, GameCollectionActivity.this);
                        listView.setAdapter(adapter);
                        // An empty first page hides the collection title in the header.
                        if(collectedApps.size()>0){

                        }else{
                            titleTv.setVisibility(View.GONE);
                        }

                    } else {
                        adapter.addItems(collectedApps);
                        listView.stopLoadMore();
                    }
                    if (companyApps.size() > 0) {
                        hubGrid.setData(companyApps, GameCollectionActivity.this);
                    }else {
                        // With no companies, the company header and any earlier label are dropped.
                        // A new white label reading 游戏收藏 is added, so the list still has a title
                        // row.
                        listView.removeHeaderView(headerView);
                        listView.removeHeaderView(emptyTv);
                        emptyTv=new TextView(GameCollectionActivity.this);
                        emptyTv.setPadding(15,15,0,0);
                        emptyTv.setBackgroundColor(Color.parseColor("#ffffff"));
                        emptyTv.setTextSize(15);
                        emptyTv.setTextColor(Color.parseColor("#343434"));
                        emptyTv.setText("游戏收藏");
                        listView.addHeaderView(emptyTv,null, true);
                    }
                    if (adapter != null) {
                        // Counts only the items of this response. For example, 7 items shows
                        // "no more data"; 10 or more offers load-more.
                        if (collectedApps.size() < 10) {
                            hasMore = false;
                            listView.getFrooterLayout().showNoMoreData();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    }
                } else {
                    // On a server error, paging stops and the error layout is shown. The footer
                    // shows no more data only if the previous page had items.
                    hasMore = false;
                    if (ValidationUtils.isNonEmptyList(collectedApps)) {
                        listView.getFrooterLayout().showNoMoreData();
                    }
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
                // The empty view appears only when both the collected list and the company list
                // are empty.
                if (!ValidationUtils.isNonEmptyList(collectedApps)&&!ValidationUtils.isNonEmptyList(companyApps)) {
                    ListViewUtil.showEmptyView(GameCollectionActivity.this, listView);
                }
            }

        });
    }

}
