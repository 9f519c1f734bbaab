/*
 * Shows a game list chosen by the "type" intent extra, under a title taken from the "title" extra.
 * onCreate wires the views, then loadData picks the request URL for the type, then loadPage(1)
 * fetches the first page, so loadData has to run before any request. onLoadMore advances the page
 * field and fetches the next page, while onReload starts again from page 1. Types "12" and "13"
 * share one URL, differ only by a "type" request parameter, and carry their list one level deeper
 * in the response. Each successful page either builds the adapter (page 1) or appends to it, and a
 * short page switches the footer to "no more".
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 按 type 加载游戏列表，type 为 12、13 时列表在 data.game 中
 */
public class GameTopActivity extends BaseActivity implements View.OnClickListener,
        LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    private GameListAdapter4 adapter;
    /**
     * Raw type code from the intent. Only "10" to "13" are matched, so any other value leaves
     * requestUrl null.
     */
    private String gameType;
    private LoadDataErrorLayout errorView;
    private RefreshListview listView;
    /**
     * Holds only the page most recently returned, not the whole list; each successful response
     * replaces it.
     */
    List<AppInfo> games;
    private TextView titleText;
    private String gameTitle;
    private RelativeLayout titleLayout;
    /**
     * Written by loadData and read by loadPage.
     */
    private String requestUrl;
    /**
     * Highest page asked for so far. onLoadMore increments it before the request, and a failed
     * request rolls it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_top);
        gameTitle = getIntent().getStringExtra("title");
        gameType = getIntent().getStringExtra("type");
        initViews();
        // Must come before loadPage, because it sets requestUrl from gameType.
        loadData();
        loadPage(1);
    }

    @Override
    public void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);
        errorView = (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) findViewById(R.id.app_common_load_listview);
        ListViewUtil.initListView(listView);
        listView.setListViewListener(this);
        errorView.setReLoadBtnListener(this);
        titleLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the first page succeeds, so returning before then skips the
        // redraw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        if (ValidationUtils.isNotEmptyValue(gameTitle)) {
            titleText.setText(gameTitle);
        }
        // "10" and "11" each get their own URL. "12" and "13" share one and are told apart later
        // by the type request parameter.
        if ("10".equals(gameType)) {
            requestUrl = AppConstants.shoufaPath;
        } else if ("11".equals(gameType)) {
            requestUrl = AppConstants.weekGamePath;
        } else if ("12".equals(gameType) || "13".equals(gameType)) {
            requestUrl = AppConstants.topicContentQueryPath;
        }
    }

    /**
     * pageNumber is the page to fetch. Page 1 rebuilds the adapter from scratch, and any other
     * value appends to the existing one.
     */
    private void loadPage(final int pageNumber) {
        final Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("page", pageNumber);
        // "12" sends type 1 and "13" sends type 2; the other types send only the page number.
        if ("12".equals(gameType)) {
            requestParams.put("type", 1);
        } else if ("13".equals(gameType)) {
            requestParams.put("type", 2);
        }
        // The two branches differ only in where the list sits: under data.game here, and directly
        // under data in the else branch.
        if ("12".equals(gameType) || "13".equals(gameType)) {
            HttpUtil.get(requestUrl, requestParams, new BaseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject object = JSON.parseObject(result);
                    if (object.getIntValue("error") == 0) {
                        errorView.hideError();
                        String data = object.getString("data");
                        JSONObject obj = JSON.parseObject(data);
                        String dataGame = obj.getString("game");
                        games = JSON.parseArray(dataGame, AppInfo.class);
                        // A first page replaces the adapter and drops anything shown before, which
                        // is what lets onReload start over cleanly.
                        if (pageNumber == 1) {
                            adapter = new GameListAdapter4(GameTopActivity.this, games, listView, GameTopActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addData(games);
                            listView.stopLoadMore();
                        }
                        // The limit counts only the items this page returned. For example, a page
                        // of 7 items shows "no more", and a full page of 10 shows "load more".
                        if (games == null || games.size() < 10) {
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        // On a server error with items already on screen, the footer stops
                        // offering more before the error layout appears.
                        if (ValidationUtils.isNonEmptyList(games)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean inHandling) {
                    // Page 1 has no load-more in progress to stop. For a later page, if page still
                    // equals the failed number (say 3), it drops back to 2, so the next onLoadMore
                    // asks for 3 again.
                    if (pageNumber != 1) {
                        if (page == pageNumber) {
                            page--;
                        }
                        listView.stopLoadMore();
                    }
                    errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            });
        } else {
            HttpUtil.get(requestUrl, requestParams, new BaseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject object = JSON.parseObject(result);
                    if (object.getIntValue("error") == 0) {
                        errorView.hideError();
                        // A parse failure is only printed, and games keeps whatever it held before
                        // this response.
                        try {
                            String data = object.getString("data");
                            games = JSON.parseArray(data, AppInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pageNumber == 1) {
                            adapter = new GameListAdapter4(GameTopActivity.this, games, listView, GameTopActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addData(games);
                            listView.stopLoadMore();
                        }
                        if (games == null || games.size() < 10) {
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        if (ValidationUtils.isNonEmptyList(games)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean inHandling) {
                    if (pageNumber != 1) {
                        if (page == pageNumber) {
                            page--;
                        }
                        listView.stopLoadMore();
                    }
                    errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            });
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
    public void onRefresh() {
    }

    /**
     * Increments first, so page always names the latest page requested.
     */
    @Override
    public void onLoadMore() {
        page++;
        loadPage(page);
    }

    /**
     * Resets the counter, so later load-more calls continue from page 2.
     */
    @Override
    public void onReload() {
        page = 1;
        loadPage(1);
    }
}
