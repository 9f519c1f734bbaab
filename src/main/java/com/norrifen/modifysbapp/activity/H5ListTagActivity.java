package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.H5ListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GameItem;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The H5 games of one tag (extras tag_id, tagname), page by page; each row's button starts the
 * game in the web view.
 */
public class H5ListTagActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {

    private int pageNumber = 1;
    private H5ListAdapter adapter;
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    private String tagId;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_h5);
        tagId = getIntent().getStringExtra("tag_id");
        String tagName = getIntent().getStringExtra("tagname");
        if (ValidationUtils.isNotEmptyValue(tagName)) {
            setTitleText(tagName);
        }
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.h5_listview);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        loadGames();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (!loading) {
            loadGames();
        }
    }

    @Override
    public void onReload() {
        loadGames();
    }

    private void loadGames() {
        loading = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("tag_id", tagId);
        params.put("page", pageNumber);
        HttpUtils.postAsync(AppConstants.tagGamePath, params, new LoadErrorCallback<String>(this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                JSONObject jo = JSON.parseObject(result);
                List<GameItem> games = null;
                if ("0".equals(jo.getString("error"))) {
                    games = JSON.parseArray(jo.getString("data"), GameItem.class);
                }
                if (!ValidationUtils.isNonEmptyList(games)) {
                    // 第一页没有数据显示空页面, 之后的页只收起加载更多
                    if (pageNumber == 1) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    } else {
                        listView.getFrooterLayout().setNoMoreData();
                    }
                    return;
                }
                errorLayout.hideError();
                if (pageNumber == 1) {
                    adapter = new H5ListAdapter(H5ListTagActivity.this, games);
                    listView.setAdapter(adapter);
                } else {
                    adapter.addItems(games);
                }
                pageNumber++;
                if (games.size() < 10) {
                    listView.getFrooterLayout().setNoMoreData();
                } else {
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFinished() {
                loading = false;
            }
        });
    }
}
