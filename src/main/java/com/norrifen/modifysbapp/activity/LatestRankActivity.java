/*
 * Shows the latest-ranking game list by posting the stored user id, the app's version name and a
 * page index to the weekly game query endpoint. The first successful page fills and attaches the
 * adapter, and each later page, requested from load-more, is appended. hasMore lets only one
 * load-more request run at a time and stops paging after an error reply. loadedList collects every
 * row so item clicks can find the tapped game.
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
import com.norrifen.modifysbapp.util.HttpUtils;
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

/**最新榜
 */

public class LatestRankActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RefreshListview.RefreshListener {

    private RelativeLayout backLayout;
    private TextView titleText;
    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private GameListAdapter adapter;

    /**
     * Rows of the latest page only; each successful reply replaces them.
     */
    private List<AppInfo> rankList=new ArrayList<>();
    /**
     * Every row received so far, in display order; the click handler indexes into it.
     */
    private List<AppInfo> loadedList=new ArrayList<>();

    /**
     * Set true by a successful reply and cleared as soon as a new page is requested. For example,
     * page 1 succeeds, then a scroll requests page 2 and clears the flag; if page 2 returns an
     * error, the flag stays false and no further page is requested.
     */
    boolean hasMore=false;
    private int pageIndex=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_rank);
        initViews();
    }

    @Override
    public void initViews() {
        titleText = (TextView) ViewUtil.findActivityView(this,R.id.title_layout_backtv);
        backLayout = (RelativeLayout) ViewUtil.findActivityView(this,R.id.title_layout_back);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this,R.id.errorDataLayout);
        listView = (RefreshListview) ViewUtil.findActivityView(this,R.id.pullRefreshList);
        listView.setListViewListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        backLayout.setOnClickListener(this);
        // loadData runs from here, so onCreate does not call it separately.
        loadData();
    }

    @Override
    public void loadData() {
        titleText.setText("最新榜");
        // The adapter starts empty and is attached to the list only after page 1 succeeds.
        adapter=new GameListAdapter(this);
        loadRankPage();
    }

    /**请求最新榜数据**/
    private void loadRankPage() {
        Map<String,Object> params=new HashMap<>();
        params.put("userid",PrefsUtils.getString("uid"));
        params.put("version",PackageUtil.getVersionName(getPackageManager(),getPackageName()));
        params.put("page",pageIndex);
        HttpUtils.post(AppConstants.weekGameQueryPath, params, new LoadErrorCallback<String>(this,errorLayout) {
            @Override
            public void onSuccess(String result) {
              JSONObject json = JSON.parseObject(result);
                int errorCode = json.getIntValue("error");
                String data = json.getString("data");
                if (errorCode==0){
                    errorLayout.showContent();
                    hasMore=true;
                    //加载完显示数据
                     rankList= JSON.parseArray(data,AppInfo.class);
                    loadedList.addAll(rankList);
                    if (pageIndex == 1){
                        adapter.setGames(rankList);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.addGames(rankList);
                        listView.stopLoadMore();
                    }

                }else {
                    hasMore=false;
                    // rankList is not reparsed on an error, so it still holds the previous page;
                    // the footer shows its end text only when an earlier page had rows.
                    if (ValidationUtils.isNonEmptyList(rankList)){
                        listView.getFrooterLayout().setBottomTv();
                    }
                    if (pageIndex == 1) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }

                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (hasMore){
            // pageIndex is raised first because loadRankPage reads the field rather than an
            // argument.
            pageIndex++;
            loadRankPage();
            // The request is asynchronous, so the flag is cleared before any reply arrives, and
            // further load-more calls are ignored until a success sets it again.
            hasMore=false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_layout_back:
                finish();
                break;
        }
    }

    /**
     * With the header at position 0, tapping the first game gives position 1 and reads loadedList
     * index 0; the third game gives position 3 and index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        AppInfo gameInfo=loadedList.get(position-1);
        AppNavigator.handleAppClick(gameInfo,this);

    }
}
