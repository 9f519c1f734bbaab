/*
 * Shows a paged list of gift packs for the saved user. loadGifts posts the stored uid and crc with
 * the current page, then builds the adapter for page 1 or appends later pages. page advances only
 * after a successful response. Load-more is limited to one request per second, and both reload and
 * pull-to-refresh restart at page 1.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameGiftAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GiftItem;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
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
 * @description 游戏礼包
 */
public class GamegiftActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {
    private RefreshListview listView;
    private LoadDataErrorLayout errorView;
    /**
     * Time in milliseconds of the last load-more that was let through. It starts at 0, so the
     * first load-more always passes.
     */
    private long lastLoadTime;
    List<GiftItem> gifts = new ArrayList<>();
    GameGiftAdapter adapter;
    /**
     * Next page to request. It is set to 2 after the first page and incremented after each later
     * page, never before the request is sent.
     */
    int page = 1;
    String extraText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.rankf_gameweb_layout);
        setTitleText("礼包列表");
        setupViews();
        loadGifts();
    }

    private void setupViews() {
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list);
        listView.setListViewListener(this);
        ListViewUtil.initListView(listView);
        errorView = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        errorView.setReLoadBtnListener(this);
    }

    private void loadGifts() {
        Map<String, Object> params = new HashMap();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", page);
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.post(AppConstants.gameGiftPath, params, new LoadErrorCallback<String>(getApplicationContext(), errorView) {
            @Override
            public void onSuccess(String t) {
                // Any exception here, including from a malformed response, is only printed, and
                // the list and footer stay as they were.
                try {
                    errorView.hideError();
                    JSONObject object = JSONObject.parseObject(t);
                    int error = object.getIntValue("error");
                    String jsonArr = object.getString("data");
                    if (error == 0) {
                        gifts = JSONObject.parseArray(jsonArr, GiftItem.class);
                        // page == 1 is what separates the first load, reload and refresh from
                        // load-more, and only then is the adapter rebuilt.
                        if (page == 1) {
                            adapter = new GameGiftAdapter(GamegiftActivity.this, gifts, listView);
                            listView.setAdapter(adapter);
                            page = 2;
                        } else {
                            adapter.addData(gifts);
                            page++;
                            listView.stopLoadMore();
                        }
                        // The limit is checked against the page just received: 8 items on any
                        // page gives "no more", and 10 gives "load more".
                        if (gifts.size() < 10) {
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        // A server error with items already listed also closes the footer before
                        // the error layout is shown.
                        if (ValidationUtils.isNonEmptyList(gifts)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        errorView.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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

    /** 两次加载更多之间至少间隔1秒 */
    @Override
    public void onLoadMore() {
        // With lastLoadTime at 5000, a call at 5800 is ignored and one at 6001 is sent. The
        // timestamp moves only when a request is actually made.
        if ((System.currentTimeMillis() - lastLoadTime) > 1000) {
            loadGifts();
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onReload() {
        page = 1;
        loadGifts();
    }

    @Override
    public void onRefresh() {
        // Clears the list and restarts at page 1, then hides the refresh indicator right away
        // instead of waiting for the response.
        page = 1;
        gifts.clear();
        loadGifts();
        listView.stopRefresh();
    }

}
