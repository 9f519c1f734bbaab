/*
 * Shows a paged list of activity items fetched from the server in a RefreshListview, with an error
 * layout whose reload button starts over. onCreate sets the content and title, wires the views,
 * then requests the first page. Each load-more or reload calls fetchActivities, and its success
 * callback either builds a new adapter (page 1) or appends to the existing one (later pages), then
 * advances the page counter. A response with fewer than 10 items switches the footer to its
 * no-more state. The page field is the state the listeners and the callback share.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.HotActivityAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.ActivityItem;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotActivityActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private RefreshListview listView;
    List<ActivityItem> items;
    HotActivityAdapter adapter;
    private LoadDataErrorLayout errorLayout;
    /**
     * Next page to request: page 1 builds a fresh adapter and any larger value appends. It becomes
     * 2 after the first page, grows by one after each later page, and onReload puts it back to 1.
     */
    int page = 1;
    String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addContentLayout(R.layout.rankf_gameweb_layout);
        this.setTitleText("热门活动");
        findViews();
        fetchActivities();
    }

    private void findViews() {
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list);
        listView.setListViewListener(this);
        ListViewUtil.initListView(listView);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    private void fetchActivities() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Besides the page number, the request carries the value stored in preferences under
        // "crc".
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.request(AppConstants.activityItemsPath, params, new LoadErrorCallback<String>(getApplicationContext(), errorLayout) {
            @Override
            public void onSuccess(String result) {
                // Closing the load-more footer before parsing means it is reset even when parsing
                // throws or the error code is nonzero.
                listView.stopLoadMore();
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int error = jsonObject.getIntValue("error");
                    if (error == 0) {
                        errorLayout.dismiss();
                        JSONArray data = jsonObject.getJSONArray("data");
                        // items is replaced by each response, so it holds only the latest page,
                        // not the whole list.
                        items = JSONObject.parseArray(data.toString(), ActivityItem.class);
                        if (page == 1) {
                            adapter = new HotActivityAdapter(HotActivityActivity.this, items, listView);
                            listView.setAdapter(adapter);
                            // Fewer than 10 items is taken as the last page. For example, 7 items
                            // on page 1 shows no-more, and page still becomes 2.
                            if (items.size() < 10) {
                                listView.getFrooterLayout().showNoMore();
                            }
                            page = 2;
                        } else {
                            if (items.size() < 10) {
                                listView.getFrooterLayout().showNoMore();
                            }
                            adapter.addItems(items);
                            listView.stopLoadMore();
                            page++;
                        }
                    } else {
                        // A nonzero error code shows the empty state on any page, and page is not
                        // advanced, so the next attempt asks for the same page.
                        errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null until the first page succeeds, hence the guard.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestart() {
        // Same refresh as onResume, done before the superclass call and guarded for a missing
        // adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onRestart();
    }

    @Override
    public void onRefresh() {
        // Pulling down only closes the refresh header; no data is requested again.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        fetchActivities();
        // The footer is reset when the response arrives, so no second request starts meanwhile.
    }

    @Override
    public void onReload() {
        // Going back to page 1 makes the success path build a new adapter instead of appending to
        // the old one.
        page = 1;
        listView.stopLoadMore();
        fetchActivities();
    }
}
