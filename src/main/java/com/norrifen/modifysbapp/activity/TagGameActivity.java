/*
 * Shows a paged list of games for the tag id passed in the launching intent, and fetches more
 * pages as the list scrolls. onCreate reads the tag id and name, binds the list and error layout,
 * then calls loadGames. onLoadMore and onReload call loadGames again. pageNumber is the state they
 * share: loadGames posts it, and the success callback builds the adapter for page 1 or appends to
 * it for later pages, then advances it. An empty tag id closes the screen before any request is
 * made.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.HomeGameAppAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagGameActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {

    /**
     * Next page to request. Only a response whose error is "0" and whose data parses moves it
     * forward, so a failed page is asked for again with the same number.
     */
    private int pageNumber = 1;
    private HomeGameAppAdapter adapter;
    private RefreshListview listView;
    /**
     * Only the most recently parsed page, not the whole list; the adapter holds the rows gathered
     * so far.
     */
    private List<AppInfo> games;
    private LoadDataErrorLayout errorLayout;
    private String tagId, tagName;
    /**
     * Start time of the last load-more fetch, used to drop repeated triggers.
     */
    private long lastRefreshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.app_common_layout);
        // getExtras() must not be null, so launching this screen without extras throws here.
        tagId = getIntent().getExtras().getString("tag_id");
        tagName = getIntent().getExtras().getString("tagname");
        setTitleText(tagName);
        initViews();
        if (ValidationUtils.isNotEmptyValue(tagId)) {
            loadGames();
        } else {
            finish();
        }
    }

    private void initViews() {
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.app_common_load_listview);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
        listView.setAutoLoadEnable(true);
        // Pull-to-refresh is off, which is why onRefresh can stay empty; only load-more (also
        // fired automatically) fetches data.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Throttle: a trigger at 5000 ms loads and records 5000; one at 5800 ms is ignored; one at
        // 6100 ms loads again. The time is taken right after the request is posted, before its
        // response arrives.
        if (System.currentTimeMillis() - lastRefreshTime > 1000) {
            loadGames();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onReload() {
        loadGames();
    }

    @Override
    protected void onResume() {

        // The adapter is null until the first page has arrived.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();


    }

    private void loadGames() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("tag_id", tagId);
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("page", pageNumber);
        HttpUtils.postAsync(AppConstants.tagGamePath, params, new LoadErrorCallback<String>(TagGameActivity.this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                // Runs for every successful HTTP response, even one carrying a server error; the
                // error branch below shows the layout again.
                errorLayout.hideError();
                JSONObject jo = JSON.parseObject(result);
                String errorCode = jo.getString("error");
                if ("0".equals(errorCode)) {
                    try {
                        // If parsing fails, the footer stops loading, a server error is shown, and
                        // pageNumber is left unchanged.
                        games = JSON.parseArray(jo.getString("data"), AppInfo.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                        listView.stopLoadMore();
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        return;
                    }
                    // Page 1 builds the adapter and jumps pageNumber to 2; each later page is
                    // appended and increments it. After two good responses, for example,
                    // pageNumber is 3.
                    if (pageNumber == 1) {
                        adapter = new HomeGameAppAdapter(TagGameActivity.this, games, listView, TagGameActivity.this);
                        listView.setAdapter(adapter);
                        pageNumber = 2;
                    } else {
                        adapter.addItems(games);
                        pageNumber = pageNumber + 1;
                    }
                    // Uses the size of this page: fewer than 10 rows means the last page was
                    // reached.
                    if (games == null || games.size() < 10) {
                        listView.getFrooterLayout().setNoMoreData();
                    } else {
                        listView.getFrooterLayout().setHasMoreData();
                    }


                } else {
                    // On a server error, the footer is set to no more data only when an earlier
                    // page left rows in games; the error layout is shown in both cases.
                    if (ValidationUtils.isNonEmptyList(games)) {
                        listView.getFrooterLayout().setNoMoreData();
                    }
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);


                }
                // games holds the most recently parsed page.
                if (!ValidationUtils.isNonEmptyList(games)) {
                    // This runs after both branches, so it also runs after a server error when no
                    // page has been parsed yet.
                    ListViewUtil.setupListView(TagGameActivity.this, listView);
                }

            }
        });
    }


}
