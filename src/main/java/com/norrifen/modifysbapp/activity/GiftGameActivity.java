/*
 * Lists the gift packs of one game, given by the "gameId" and "gameName" intent extras, in a
 * single unpaged request. The title shows gameName, or a fixed label when the name is empty.
 * Pull-to-refresh is turned off on the list. A successful response builds a fresh adapter and
 * marks the footer "no more". Any failure shows the server-error layout, whose reload button
 * repeats the request.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameGiftAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GiftItem;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 单个游戏的礼包列表
 */
public class GiftGameActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {
    private RefreshListview listView;
    private LoadDataErrorLayout errorView;
    String gameId, gameName;
    List<GiftItem> gifts = new ArrayList<>();
    GameGiftAdapter adapter;
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.rankf_gameweb_layout);
        if (ValidationUtils.isNotEmptyValue(getIntent())) {
            gameId = getIntent().getStringExtra("gameId");
            gameName = getIntent().getStringExtra("gameName");
        }
        if (ValidationUtils.isNotEmptyValue(gameName)) {
            setTitleText(gameName);
        } else {
            setTitleText("礼包列表");
        }
        setupViews();
        loadGifts();
    }

    private void setupViews() {
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list);
        listView.setPullRefreshEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        errorView = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        errorView.setReLoadBtnListener(this);
    }

    private void loadGifts() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        // gameId comes from the intent and stays null if the intent is empty or the extra is
        // missing.
        params.put("id", gameId);
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.get(AppConstants.giftPath, params, new LoadErrorCallback<String>(getApplicationContext(), errorView) {

            @Override
            public void onSuccess(String t) {
                try {
                    errorView.hideError();
                    JSONObject object = JSONObject.parseObject(t);
                    // "data" is read before "error" is checked. If error is 0 and "data" is
                    // absent, jsonArr is null, and the NullPointerException is caught below and
                    // the error view shown.
                    JSONArray jsonArr = object.getJSONArray("data");
                    int error = object.getIntValue("error");
                    if (error == 0) {
                        // The whole list arrives in one response, so the footer is set to "no
                        // more" at once. Each success rebuilds the adapter, replacing any earlier
                        // list.
                        gifts = JSONObject.parseArray(jsonArr.toString(), GiftItem.class);
                        adapter = new GameGiftAdapter(GiftGameActivity.this, gifts, listView);
                        listView.setAdapter(adapter);
                        listView.getFrooterLayout().showNoMore();
                    } else {
                        errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (Exception e) {
                    // Exceptions here also show the error layout, so a malformed response still
                    // leaves the user a reload button.
                    e.printStackTrace();
                    errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestart() {
        // onResume also notifies the adapter, and it runs right after onRestart, so returning from
        // a stopped state redraws the list twice.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onRestart();
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onReload() {
        // Resets page and repeats the single request.
        page = 1;
        loadGifts();
    }
}
