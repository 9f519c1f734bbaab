/*
 * Paged list of games whose title and query depend on the Intent extra "type", which defaults to
 * 1. loadData creates the adapter and requests page 1. requestGames sends the type as "po" with
 * currentPage; a response with error 0 either installs the first page or appends a later one.
 * onLoadMore moves to the next page only while hasMore is true, and each response sets hasMore
 * again. allGames collects every page in order for click lookups, while games holds only the
 * latest page.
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
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigSingleGameActivity extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListview.RefreshListener{
    private RelativeLayout backLayout;
    private TextView titleView;
    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private GameListAdapter adapter;
    private List<AppInfo> games = new ArrayList<>();
    /**
     * Holds every row received so far, in list order, so that a click position can be mapped to
     * its game.
     */
    private List<AppInfo> allGames = new ArrayList<>();
    private int currentPage = 1;
    /**
     * Works as a gate: onLoadMore clears it after starting a request, and each success or error
     * callback sets it again.
     */
    boolean hasMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_single_game);
        initViews();
        loadData();
    }

    @Override
    public void initViews() {
        titleView = ViewUtil.findActivityView(this,R.id.title_layout_backtv);
        backLayout = ViewUtil.findActivityView(this,R.id.title_layout_back);
        errorLayout =ViewUtil.findActivityView(this,R.id.errorDataLayout);
        listView = ViewUtil.findActivityView(this,R.id.pullRefreshList);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                requestGames();
            }
        });
        // Pull-up and automatic loading are on and pull-down refresh is off, so paging goes only
        // through onLoadMore.
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        // Registering the same listener twice leaves one listener in place.
        listView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {
        adapter = new GameListAdapter(this);
        // Type 1, or a missing extra, picks the first title and any other value picks the second;
        // the same value is sent as "po".
        if (getIntent().getIntExtra("type",1) == 1){
            titleView.setText("破解内购");
        }else{
            titleView.setText("大型单机");
        }
        requestGames();
    }

    private void requestGames() {
        Map<String,Object> params = new HashMap<>();
        params.put("po",getIntent().getIntExtra("type",1));
        params.put("page",currentPage);
        HttpUtil.get(AppConstants.djDanjiPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                errorLayout.hideErrorView();
                JSONObject obj = JSON.parseObject(result);
                int error = obj.getIntValue("error");
                String gamesStr = obj.getString("game");
                if (error == 0){
                    hasMore = true;
                    // games is replaced by each page, while allGames keeps growing.
                    games = JSON.parseArray(gamesStr,AppInfo.class);
                    allGames.addAll(games);
                    // The first page attaches the adapter; later pages only append to it and close
                    // the load-more footer.
                    if (currentPage == 1){
                        adapter.setGames(games);
                        listView.setAdapter(adapter);
                    }else{

                        adapter.addGames(games);
                        listView.stopLoadMore();
                    }
                }else{
                    // A non-zero error is treated as the end of the list; the footer text changes
                    // only if the last page held games.
                    hasMore = false;
                    if (ValidationUtils.isNonEmptyList(games)){
                        listView.getFrooterLayout().setBottomTv();
                    }
                }
                // The empty view appears only when no page has returned any game.
                if (allGames.size() == 0){
                    ListViewUtil.showEmptyView(BigSingleGameActivity.this,listView);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Step back to the page that failed so the next scroll asks for it again.
                if (currentPage > 1){
                    currentPage--;
                }
                // Setting hasMore back lets the next scroll retry. The error layout is shown only
                // when nothing has loaded, so earlier rows stay visible.
                hasMore = true;
                listView.stopLoadMore();
                if (allGames.size() == 0){
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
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
            // Example: on page 2 with hasMore true, a scroll requests page 3. Later scroll events
            // do nothing until a callback sets hasMore again.
            currentPage++;
            requestGames();
            hasMore = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //游戏列表点击
        AppNavigator.handleAppClick(allGames.get(position-1),this);
    }
}
