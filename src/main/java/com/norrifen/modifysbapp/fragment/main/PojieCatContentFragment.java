/*
 * Shows one category's app list in a pull-to-refresh list with a filter panel, and loads it page
 * by page over HTTP POST. loadPage sends plain requests and loadFiltered sends requests that carry
 * the filter values; catName ("pojie" or "bt") picks both the endpoint and whether the category id
 * goes out as "type" or "tag_id". Both success callbacks read the JSON "error" field. On success
 * they record the page and the mode in `page` and `filtered`, build a new adapter for page 1 or
 * append rows for later pages, and set the footer by the row count. onLoadMore and onRefresh read
 * `filtered` to pick which loader continues. Tag taps change the sort order or toggle the panel,
 * and a submitted filter closes the panel, stores the chosen values and reloads from page 1.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.CategoryGroup;
import com.norrifen.modifysbapp.model.FilterOption;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.FilterContentLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own filter bar, its error layout's reload button and its list's
 * refresh and load-more gestures, so every user action comes back to this class.
 */
public class PojieCatContentFragment extends Fragment implements FilterContentLayout.OnTagSelectListener, LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    /**
     * Category id for the requests. newInstance sets it directly, and onSaveInstanceState and
     * onActivityCreated carry it across recreation.
     */
    private String type;
    private RefreshListview listView;
    private LoadDataErrorLayout loadErrorLayout;
    private GameListAdapter4 adapter;
    /**
     * Last page loaded successfully. onLoadMore asks for the page after it, and each successful
     * response sets it to the page received, so refreshes and sort or filter changes bring it
     * back to 1.
     */
    private int page = 1;
    private boolean needReload = true;
    /**
     * Sort order sent with every request. It is "2" by default and after tag "1", and "1" after
     * tag "2".
     */
    private String order = "2";
    private FilterContentLayout filterLayout;

    /**
     * Set false by each plain success and true by each filtered success, so paging and refresh
     * stay in whichever mode last answered.
     */
    private boolean filtered = false;
    /**
     * Sent as "appsize" and menu2Value as "game_style" by loadFiltered. A null or empty value
     * leaves that parameter out.
     */
    private String menu1Value;
    private String menu2Value;
    List<AppInfo3> tags = new ArrayList<>();
    /**
     * Chosen again on each request from catName. If catName matches neither branch, the previous
     * value is reused.
     */
    private String requestUrl;
    private String catName;
    /**
     * loadPage sets it to this fragment's type, and loadFiltered sends it instead of `type`.
     */
    private String currentType = "0"; // 存放当前加载的分类id

    /**
     * The fields are set on the instance rather than through arguments, which is why
     * onSaveInstanceState stores them for a rebuilt fragment.
     */
    public static PojieCatContentFragment newInstance(String type, String catName) {
        PojieCatContentFragment fragment = new PojieCatContentFragment();
        fragment.type = type;
        fragment.catName = catName;
        return fragment;
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cat_content_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            catName = savedInstanceState.getString("catname");
            type = savedInstanceState.getString("type");
            needReload = true;
        }
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("catname", catName);
        outState.putString("type", type);

    }

    /**
     * Each time the page becomes visible it reloads page 1. loadErrorLayout stays unset until
     * initViews runs, hence the check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (!ValidationUtils.isEmptyValue(loadErrorLayout)) {
                loadErrorLayout.showLoading();
            }
            loadPage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter only exists once a first page has loaded, so it stays null before that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Needs rootView from onCreateView, so it runs from onActivityCreated, and it registers this
     * fragment as the list, reload and tag listener.
     */
    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        ListViewUtil.setupRefreshListView(listView);
        listView.setListViewListener(this);
        loadErrorLayout.setReLoadBtnListener(this);
        filterLayout = (FilterContentLayout) rootView.findViewById(R.id.filter_content_layout);
        filterLayout.setOnTagSelectListener(this);
    }


    List<AppInfo> contentList;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            contentList.clear();
            adapter.release();
            adapter.clearItems();
            adapter = null;


        }
    };

    /**
     * The `page` parameter shadows the field. The field is only updated from the callback, so a
     * failed load-more leaves it unchanged and the next scroll asks for the same page again.
     */
    private void loadPage(int page) {

        Map<String, Object> params = new HashMap<String, Object>();

        if ("pojie".equals(catName)) {
            requestUrl = AppConstants.crackItemsQueryPath;
            params.put("type", type);
        }
        if ("bt".equals(catName)) {
            requestUrl = AppConstants.crackBtItemsPath;
            params.put("tag_id", type);
        }

        params.put("page", page);
        params.put("order", order);
        // Remembers the category so later filtered requests ask for the same one.
        currentType = type;


        HttpUtil.post(requestUrl, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Log.e("normal_content", json);

                JSONObject resultMap = JSON.parseObject(json);
                int error = resultMap.getIntValue("error");
                if (error == 0) {
                    filtered = false;
                    // Records the page only on success, through the outer field, because the plain
                    // name here refers to the parameter.
                    PojieCatContentFragment.this.page = page;
                    loadErrorLayout.dismiss();
                    String dataString = resultMap.getString("data");
                    // Only plain responses refresh the filter panel's groups, taken from
                    // "shaixuan". Filtered responses leave the panel as it was.
                    List<CategoryGroup> categoryGroups = JSON.parseArray(resultMap.getString("shaixuan"), CategoryGroup.class);
                    filterLayout.setFilterData(getActivity(), categoryGroups);


                    //解析列表
                    try {
                        contentList = JSON.parseArray(dataString, AppInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Page 1 makes a new adapter and discards all earlier rows; any later page
                    // appends to the existing adapter.
                    if (page == 1) {
                        adapter = new GameListAdapter4(getActivity(), contentList, listView, getActivity());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addItems(contentList);
                        listView.stopLoadMore();
                    }

                    // The check counts the rows of this page. For example, 7 rows on a page shows
                    // "no more", and 10 rows shows "load more".
                    if (contentList == null || contentList.size() < 10) {
                        listView.getFrooterLayout().showNoMore();
                    } else
                        listView.getFrooterLayout().showLoadMore();
                } else {
                    // On a non-zero "error", the footer shows "no more" if rows were already
                    // loaded, and the error layout covers the list either way.
                    if (ValidationUtils.isNonEmptyList(contentList))
                        listView.getFrooterLayout().showNoMore();
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure stops the load-more indicator and shows the server error view;
                // page and filtered keep their values.
                listView.stopLoadMore();
                loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });


    }

    /**
     * The reload button always does a plain page-1 load, even if the last list was filtered.
     */
    @Override
    public void onReload() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        if (filtered)
            loadFiltered(menu1Value, order, menu2Value, page + 1);
        else
            loadPage(page + 1);
    }

    @Override
    public void onRefresh() {
        if (filtered)
            loadFiltered(menu1Value, order, menu2Value, 1);
        else
            loadPage(1);
    }

    @Override
    public void onTagSelected(String tag) {
        // "0" opens or closes the filter panel. "1" and "2" set the sort order, empty the list,
        // show loading and fetch filtered page 1 with the current menu values. Any other tag does
        // nothing. Sorting with no filter chosen still goes through loadFiltered, which then sends
        // neither appsize nor game_style and leaves `filtered` true.
        switch (tag) {
            case "0":
                //打开或关闭筛选
                updateFilterVisibility();
                break;
            case "1": {
                order = "2";
                //每次调用接口的时候，清空数据
                if (adapter != null) {
                    adapter.clearItems();
                }
                if (!ValidationUtils.isEmptyValue(loadErrorLayout)) {
                    loadErrorLayout.showLoading();
                }
                loadFiltered(menu1Value, order, menu2Value, 1);
                break;
            }
            case "2": {
                order = "1";
                if (adapter != null) {
                    adapter.clearItems();
                }
                if (!ValidationUtils.isEmptyValue(loadErrorLayout)) {
                    loadErrorLayout.showLoading();
                }
                loadFiltered(menu1Value, order, menu2Value, 1);
                break;
            }
        }
    }

    @Override//获取筛选结果后的请求
    public void onResultSubmitted(List<CategoryGroup> data) {
        // The panel is open at this point: closing it clears menu1Value and menu2Value, so it
        // closes before they are set below.
        updateFilterVisibility();
        // For each group, mulu "1" sets menu1Value and mulu "2" sets menu2Value from the value of
        // the group's first option; a later group with the same mulu overwrites an earlier one.
        for (int i = 0; i < data.size(); i++) {
            CategoryGroup categoryGroup = data.get(i);

            if ("1".equals(categoryGroup.getMulu())) {
                menu1Value = "" + ((FilterOption) categoryGroup.getFenlei().get(0)).getValue();
            }
            if ("2".equals(categoryGroup.getMulu())) {
                menu2Value = "" + ((FilterOption) categoryGroup.getFenlei().get(0)).getValue();
            }
        }
        if (adapter != null) {
            adapter.clearItems();
        }

        loadFiltered(menu1Value, order, menu2Value, 1);
    }


    /**
     * Toggles filterShow. When open, the option panel is shown and the list and the three tab
     * labels are hidden; closing restores them and clears both menu values.
     */
    private void updateFilterVisibility() {

        if (filterLayout.getFilterShow()) {
            //如果是show状态  点击后变为不现实
            filterLayout.filterShow = false;
            filterLayout.getLinearLayout().setVisibility(View.GONE);
            filterLayout.getHotTv().setVisibility(View.VISIBLE);
            filterLayout.getNewTv().setVisibility(View.VISIBLE);
            filterLayout.getMiddleTv().setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            menu1Value = "";
            menu2Value = "";
        } else {
            filterLayout.filterShow = true;
            filterLayout.getLinearLayout().setVisibility(View.VISIBLE);
            filterLayout.getHotTv().setVisibility(View.INVISIBLE);
            filterLayout.getNewTv().setVisibility(View.INVISIBLE);
            filterLayout.getMiddleTv().setVisibility(View.INVISIBLE);
            listView.setVisibility(View.GONE);
        }


    }


    /**
     * Here `type` is the game_style value, not the category field; the category comes from
     * currentType, which is "0" until loadPage has run once.
     */
    private void loadFiltered(String appsize, String order, String type, int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        if ("pojie".equals(catName)) {
            requestUrl = AppConstants.crackItemsQueryPath;
            params.put("type", currentType);
        }
        if ("bt".equals(catName)) {
            requestUrl = AppConstants.crackBtItemsPath;
            params.put("tag_id", currentType);
        }
        params.put("page", page);
        // Every filtered request also sends items "0", which plain requests leave out.
        params.put("items", "0");
        if (ValidationUtils.isNotEmptyValue(appsize)) {
            params.put("appsize", appsize);
        }
        if (ValidationUtils.isNotEmptyValue(type)) {
            params.put("game_style", type);
        }
        params.put("order", order);
        LogUtil.print("_______>",currentType+ "  appsize:" + appsize + "_game_style_ " + type + " catname  " + catName);
        HttpUtil.post(requestUrl, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("getFilterData", result);

                JSONObject resultMap = JSON.parseObject(result);
                int error = resultMap.getIntValue("error");
                if (error == 0) {
                    // Marks filtered mode so the next load-more or refresh keeps sending the same
                    // filter values.
                    filtered = true;
                    PojieCatContentFragment.this.page = page;
                    loadErrorLayout.dismiss();
                    String dataString = resultMap.getString("data");


                    //解析列表
                    try {
                        contentList = JSON.parseArray(dataString, AppInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (page == 1) {
                        adapter = new GameListAdapter4(getActivity(), contentList, listView, getActivity());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addItems(contentList);
                        listView.stopLoadMore();
                    }

                    // Same end-of-list rule as plain loads: fewer than 10 rows, or a list that
                    // failed to parse, shows "no more".
                    if (contentList == null || contentList.size() < 10) {
                        listView.getFrooterLayout().showNoMore();
                    } else
                        listView.getFrooterLayout().showLoadMore();
                } else {
                    if (ValidationUtils.isNonEmptyList(contentList))
                        listView.getFrooterLayout().showNoMore();
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listView.stopLoadMore();
                loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }

        });

    }
}
