/*
 * Loads a paged list of AppInfo items from AppConstants.changshangUserPath for the user id stored
 * in preferences, and shows it in a list with a load-more footer. onResume and onReload both
 * restart at page 1, where a fresh CompanyListAdapter is built. Later pages come from the list's
 * onLoadMore callback and are appended to that adapter. The pageNumber and hasData fields are
 * shared between onLoadMore and the request callbacks: hasData gates whether another page may be
 * requested, and pageNumber is rolled back when a later page fails. Failed requests and responses
 * whose error is not "0" show the error layout, whose reload button calls onReload.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.CompanyListAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyCollectList extends ContentBaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener{
    private LinearLayout bottomLayout;
    private RelativeLayout downLayout;
    private RelativeLayout collectionLayout;

    private RelativeLayout returnLayout;

    private TextView titleView;


    /**
     * Page most recently requested by onLoadMore; it starts at 1 and is reset to 1 by onResume and
     * onReload.
     */
    public int pageNumber = 1;
    private boolean hasData = false;

    /**
     * Holds only the items of the last successfully parsed page, not the whole list shown by the
     * adapter.
     */
    private List<AppInfo> companyList;


    private WithoutHeaderListview listView;
    private LoadDataErrorLayout errorLayout;

    private CompanyListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.rankf_game_common_layout);
        initViews();
        hideViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the first page-1 response arrives; clearing it here empties
        // the visible list before page 1 is requested again each time the activity returns to the
        // foreground.
        if(adapter!=null){
            adapter.clearItems();
            ListViewUtil.updateListView(this,listView);
        }

        pageNumber = 1;
        loadPage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private long timestamp;
    private void loadPage(final int  page){
            Map<String,Object> map=new HashMap<String, Object>();
            map.put("userid",PrefsUtils.getString("uid"));
            map.put("page",page);
            map.put("xx",System.currentTimeMillis());
            HttpUtils.request(AppConstants.changshangUserPath, map, new BaseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.log("----->",result);
                    JSONObject obj= JSON.parseObject(result);
                    String error=obj.getString("error");
                    // The error layout is hidden on any parsed response and shown again below only
                    // when error is not "0".
                    errorLayout.hide();
                    if("0".equals(error)){
                        hasData=true;
                        companyList= JSONArray.parseArray(obj.getString("data"), AppInfo.class);
                        // Page 1 replaces the adapter, so earlier pages are dropped; later pages
                        // are appended to the adapter made by the page-1 response.
                        if(page == 1 ){
                            adapter=new CompanyListAdapter(CompanyCollectList.this,companyList,listView,CompanyCollectList.this);
                            listView.setAdapter(adapter);
                        }else{
                            adapter.addItems(companyList);
                            listView.stopLoadMore();
                        }
                        if(adapter!=null){
                            // Compares this page's item count. For example, a page of 7 items
                            // shows the no-more footer.
                            if(companyList.size()<10){
                                listView.getFrooterLayout().showNoMore();
                            }else{
                                listView.getFrooterLayout().showNormal();
                            }
                        }
                    }else{
                        hasData = false;
                        // On a server error the footer switches to no-more only if the previously
                        // loaded page had items, and hasData stays false, so onLoadMore makes no
                        // request until a reload.
                        if(ValidationUtils.isNonEmptyList(companyList)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        errorLayout.show(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                    // Because companyList holds the last page only, an empty later page, for
                    // example page 3 with 0 items, also triggers this list refresh.
                    if(!ValidationUtils.isNonEmptyList(companyList)){
                        LogUtil.log("___>","ddddddddd");
                        ListViewUtil.updateListView(CompanyCollectList.this,listView);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Rolls pageNumber back only when the failed page is the one onLoadMore last
                    // claimed; for example, page 3 failing with pageNumber 3 leaves pageNumber at
                    // 2, and hasData true lets the next onLoadMore request page 3 again.
                    if (page > 1 && pageNumber == page) {
                        pageNumber--;
                    }
                    hasData = true;
                    listView.stopLoadMore();
                    errorLayout.show(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            });
    }

    /**
     * Must run after initViews, which assigns these layouts; it hides parts of the shared content
     * layout that this screen does not use.
     */
    private void hideViews(){
        bottomLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        downLayout.setVisibility(View.GONE);
    }
    private void initViews(){
        bottomLayout=(LinearLayout) ViewUtil.findActivityView(this,R.id.content_pager_bottom_layout);
        collectionLayout=(RelativeLayout) ViewUtil.findActivityView(this,R.id.content_layout_collection_layout);
        downLayout=(RelativeLayout) ViewUtil.findActivityView(this,R.id.content_pager_down_layout);
        returnLayout=(RelativeLayout) ViewUtil.findActivityView(this,R.id.content_head_return_layou);
        // The return area closes this activity.
        returnLayout.setOnClickListener(new GuideActivity.ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                CompanyCollectList.this.finish();
            }
        });
        titleView=(TextView) ViewUtil.findActivityView(this,R.id.title);
        titleView.setText("厂商收藏");  

        listView=(WithoutHeaderListview) ViewUtil.findActivityView(this,R.id.pull_refresh_list);
        listView.setListViewListener(this);
        // Loading more is driven by the list, and pull-to-refresh is off, so a full reload happens
        // only through onResume or onReload.
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        errorLayout=(LoadDataErrorLayout) ViewUtil.findActivityView(this,R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onReload() {
        // Called from the error layout's reload button; it restarts from page 1 without clearing
        // the adapter, which a successful page-1 response replaces.
        pageNumber = 1;
        loadPage(1);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * The next page number is claimed only after a successful response has set hasData.
     */
    @Override
    public void onLoadMore() {
        // Only request the next page after the previous request succeeded
        if (hasData) {
            pageNumber++;
            loadPage(pageNumber);
        }
        // Cleared even when no request was made, so repeated load-more events wait until the
        // pending request's callback sets it again.
        hasData = false;
    }
}
