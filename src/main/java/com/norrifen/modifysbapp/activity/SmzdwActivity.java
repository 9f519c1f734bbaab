/*
 * Lists news items for the category given in the "catid" extra, one page at a time, and opens
 * InformationAvticity with the item's news id when a row is tapped. loadPage posts catid and page
 * to AppConstants.worthNewsPath. Page 1 builds a new adapter, and later pages are appended to it.
 * The page field and hasMore are shared by onLoadMore, onReload and the request callbacks:
 * load-more asks for the next page only after a success, and a failed later page rolls page back
 * so that page is requested again.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PraiseItemAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 什么值得玩
 */
public class SmzdwActivity extends BaseActivity implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {

    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private String catId;
    List<AppInfo3> newsList;
    private PraiseItemAdapter newsAdapter;
    private RelativeLayout backLayout;
    private TextView titleText;
    //当前页数
    private int page = 1;
    //是否可加载更多
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smzdw);
        initViews();
        // catId is read after initViews but before the first request, which sends it.
        catId = getIntent().getStringExtra("catid");
        loadPage(1);
    }

    @Override
    public void initViews() {
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) findViewById(R.id.app_common_load_listview);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);

        // 设置列表样式
        ListViewUtil.applyStyle(listView);
        errorLayout.setReLoadBtnListener(this);
        listView.setListViewListener(this);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText.setText(getResources().getString(R.string.smzdw));
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo3 news = (AppInfo3) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // The tapped item's newsid is passed to InformationAvticity under the key
                // "newsId".
                bundle.putString("newsId", news.getNewsid());
                AppNavigator.startActivityWithBundle(SmzdwActivity.this, InformationAvticity.class, bundle);
            }
        });
    }

    /**
     * Does nothing: the first page is requested from onCreate, and reloads go through onReload.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onReload() {
        //刷新
        page = 1;
        // page is reset first so that the next load-more continues from page 2.
        loadPage(1);
    }

    /**
     * Pull-to-refresh has no effect here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // Pre-increment, so page already holds the requested number when the call is made; for
            // example, 1 becomes 2 and page 2 is requested.
            loadPage(++page);
        }

    }

    /**
     * 获取数据
     */
    private void loadPage(final int page) {
        // The parameter page shadows the field. The callbacks use the requested value, and onError
        // writes the field through SmzdwActivity.this.
        Map<String, Object> params = new HashMap<>();
        params.put("catid", catId);
        params.put("page", page);
        HttpUtils.request(AppConstants.worthNewsPath, params, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                int error = object.getIntValue("error");
                if (error == 0) {
                    errorLayout.hide();
                    String data = object.getString("data");
                    // newsList holds only the most recent page, not every row shown in the list.
                    newsList = JSON.parseArray(data, AppInfo3.class);
                    hasMore = true;
                    // Page 1 replaces the adapter, so after a reload the rows from earlier loads
                    // are dropped.
                    if (page == 1) {
                        newsAdapter = new PraiseItemAdapter(SmzdwActivity.this, newsList);
                        listView.setAdapter(newsAdapter);
                    } else {
                        newsAdapter.appendItems(newsList);
                        listView.stopLoadMore();
                    }

                } else {
                    hasMore = false;
                    // newsList still holds the last page that loaded. So "no more" shows only if
                    // an earlier page succeeded, otherwise the error layout with type 2 is shown.
                    if (ValidationUtils.isNotEmpty(newsList)) {
                        listView.getFrooterLayout().showNoMore();
                    } else {
                        errorLayout.showErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed later page moves the field back by one, so the next onLoadMore asks for
                // the same page again; for example, a failed page 3 leaves page at 2.
                if (page > 1) {
                    SmzdwActivity.this.page = page - 1;
                    listView.stopLoadMore();
                } else {
                    errorLayout.showErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });

    }

}
