/*
 * Shows one category's app list from the server in a load-more list, with a filter panel and an
 * ordering switch above it. loadPage asks categoryTagPath for a page plus the filter groups, while
 * loadFilteredPage asks categoryTagQueryPath for a page narrowed by order, app size and game
 * style. Both callbacks write the shared page, filterMode, contentList and adapter fields: page 1
 * builds a new adapter and later pages are appended to it. filterMode records which of the two
 * requests last succeeded, and onLoadMore and onReload repeat that one. The first page is
 * requested the first time the tab becomes visible, and the filter panel's callbacks start the
 * filtered requests.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.norrifen.modifysbapp.model.CategoryGroup;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.FilterContentLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类内容fragment
 */
public class CatContentFragment extends Fragment implements FilterContentLayout.OnTagSelectListener, LoadDataErrorLayout
        .ReloadListener, RefreshListview.RefreshListener {
    private View rootView;

    /**
     * Both are sent as request parameters, and tagId is left out of a request when it is empty.
     * newInstance sets them, and onActivityCreated restores them from saved state.
     */
    private String type;
    private String tagId;

    private FilterContentLayout filterLayout;
    private RefreshListview listView;
    private GameListAdapter4 adapter;
    private LoadDataErrorLayout loadErrorLayout;
    /**
     * Holds the rows parsed from the latest successful response only, so after page 2 it holds
     * page 2's rows rather than the whole list.
     */
    List<AppInfo> contentList;

    /**
     * Last page loaded successfully. Load-more requests the page after it, and each successful
     * response sets it to the page received, so reloads and tag changes bring it back to 1.
     */
    private int page = 1;
    /**
     * Makes setUserVisibleHint request page 1 only once. It is set back to true on restore, so a
     * recreated fragment loads again when shown.
     */
    private boolean firstLoad = true;

    /**
     * Set to "0" by tag "1" and to "1" by tag "2". It is sent as the order parameter of every
     * filtered request.
     */
    private String order = "0";
    /**
     * appSize and gameStyle are filled from the submitted filter groups and reset to "" when the
     * panel closes. Empty values are left out of the request.
     */
    private String appSize;
    private String gameStyle;
    /**
     * True after a filtered page succeeds and false after an unfiltered one succeeds. A failed
     * request leaves it unchanged.
     */
    private boolean filterMode = false;

    /**
     * The values go straight into fields rather than into an arguments Bundle, so they outlive
     * recreation only through onSaveInstanceState and onActivityCreated.
     */
    public static CatContentFragment newInstance(String type, String tagId) {
        CatContentFragment fragment = new CatContentFragment();
        fragment.type = type;
        fragment.tagId = tagId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.cat_content_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A restored instance has lost the fields set by newInstance, so they are read back from
        // the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            tagId = savedInstanceState.getString("tag_id");
            type = savedInstanceState.getString("type");

            firstLoad = true;
        }
        // Needs rootView from onCreateView. The load callbacks use the views found here.
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint is read after super has stored it. The first visible call clears firstLoad, so
        // later tab switches do not reload.
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            loadPage(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty tagId is not saved, so after restore it comes back null and is again left out
        // of requests.
        if (ValidationUtils.isNotEmptyValue(tagId)) {
            outState.putString("tag_id", tagId);
        }

        outState.putString("type", type);
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter stays null until page 1 has loaded once. Returning to the screen redraws the
        // rows already held.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        ListViewUtil.initRefreshListView(listView);
        // This fragment handles the list's load-more, the error layout's reload button and the
        // filter panel's tag and submit events.
        listView.setListViewListener(this);
        loadErrorLayout.setReLoadBtnListener(this);

        filterLayout = (FilterContentLayout) rootView.findViewById(R.id.filter_content_layout);
        filterLayout.setOnTagSelectListener(this);
    }

    /**
     * The response carries "error", "shaixuan" (filter groups) and "data" (app rows). Only error 0
     * is treated as success.
     */
    private void loadPage(final int pageNo) {
        Map<String, Object> params = new HashMap<>();
        if (ValidationUtils.isNotEmptyValue(tagId)) {
            params.put("tag_id", tagId);
        }
        params.put("type", type);
        params.put("page", pageNo);

        HttpUtil.request(AppConstants.categoryTagPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                int error = object.getIntValue("error");
                if (error == 0) {
                    // Leaving filter mode here makes the next load-more continue unfiltered.
                    filterMode = false;
                    page = pageNo;

                    loadErrorLayout.hide();
                    String shaixuanJsonArray = object.getString("shaixuan");
                    List<CategoryGroup> list = JSON.parseArray(shaixuanJsonArray, CategoryGroup.class);
                    // The filter panel is rebuilt from every successful unfiltered response, later
                    // pages included.
                    filterLayout.setFilterData(CatContentFragment.this.getActivity(), list);

                    String jsonArray = object.getString("data");
                    contentList = JSON.parseArray(jsonArray, AppInfo.class);
                    // Page 1 replaces the adapter, so a reload drops the old rows. Later pages
                    // append and end the load-more spinner.
                    if (pageNo == 1) {
                        adapter = new GameListAdapter4(getActivity(), contentList, listView, CatContentFragment.this
                                .getActivity());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addData(contentList);
                        listView.stopLoadMore();
                    }

                    // Shows "no more" when the total row count is under 10 or the page just
                    // received has no rows.
                    if (adapter.getCount() < 10 || !ValidationUtils.isNonEmptyList(contentList)) {
                        // For example, a first page of 8 rows gives 8 < 10, so no more. A second
                        // page of 10 rows after a first page of 10 gives 20 rows and a non-empty
                        // page, so load more.
                        listView.getFrooterLayout().showNoMore();
                    } else {
                        listView.getFrooterLayout().showLoadMore();
                    }
                } else {
                    // Earlier rows still on screen get a "no more" footer, and the error layout is
                    // shown in either case.
                    if (ValidationUtils.isNonEmptyList(contentList)) {
                        listView.getFrooterLayout().showNoMore();
                    }
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable err, boolean isOnCallback) {
                // page is left unchanged, so the next load-more asks for the same page again.
                listView.stopLoadMore();
                loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Continues whichever request last succeeded. For example, after filtered page 2 succeeds,
        // page is 2 and filtered page 3 is requested with the current filters.
        if (filterMode) {
            loadFilteredPage(tagId, type, appSize, order, gameStyle, page + 1);
        } else {
            loadPage(page + 1);
        }
    }

    @Override
    public void onReload() {
        // Starts again at page 1 in the current mode, which replaces the adapter on success.
        if (filterMode) {
            loadFilteredPage(tagId, type, appSize, order, gameStyle, 1);
        } else {
            loadPage(1);
        }
    }

    @Override
    public void onTagSelected(String tag) {
        // "0" opens or closes the panel. "1" and "2" set the order, empty the current rows and
        // fetch filtered page 1 with the current filters. Any other tag is ignored.
        switch (tag) {
            case "0":
                updateFilterVisibility();
                break;

            case "1":
                order = "0";
                if (adapter != null) {
                    adapter.clearData();
                }

                loadFilteredPage(tagId, type, appSize, order, gameStyle, 1);
                break;

            case "2":
                order = "1";
                if (adapter != null) {
                    adapter.clearData();
                }

                loadFilteredPage(tagId, type, appSize, order, gameStyle, 1);
                break;
        }
    }

    @Override
    public void onResultSubmitted(List<CategoryGroup> list) {
        // The panel is open at this point, so this closes it and clears appSize and gameStyle
        // before they are set from the submitted groups below.
        updateFilterVisibility();
        // A group with mulu "1" supplies appSize and one with mulu "2" supplies gameStyle, each
        // from its first fenlei entry, so each group needs at least one entry. A later group with
        // the same mulu overwrites an earlier one.
        for (int i = 0; i < list.size(); i++) {
            CategoryGroup category = list.get(i);
            if ("1".equals(category.getMulu())) {
                appSize = "" + category.getFenlei().get(0).getValue();
            }

            if ("2".equals(category.getMulu())) {
                gameStyle = "" + category.getFenlei().get(0).getValue();
            }
        }

        // The previous rows are emptied before filtered page 1 is requested.
        contentList.clear();
        loadFilteredPage(tagId, type, appSize, order, gameStyle, 1);
    }

    /**
     * Flips the panel based on filterLayout.getFilterShow() and writes filterShow directly, so
     * both must stay in step.
     */
    private void updateFilterVisibility() {
        if (filterLayout.getFilterShow()) {
            filterLayout.filterShow = false;
            filterLayout.getLinearLayout().setVisibility(View.GONE);

            filterLayout.getHotTv().setVisibility(View.VISIBLE);
            filterLayout.getNewTv().setVisibility(View.VISIBLE);
            filterLayout.getMiddleTv().setVisibility(View.VISIBLE);

            listView.setVisibility(View.VISIBLE);

            // Closing the panel drops the size and style filters, so the next filtered request
            // sends neither appsize nor game_style.
            appSize = "";
            gameStyle = "";
        } else {
            filterLayout.filterShow = true;
            filterLayout.getLinearLayout().setVisibility(View.VISIBLE);

            filterLayout.getHotTv().setVisibility(View.INVISIBLE);
            filterLayout.getNewTv().setVisibility(View.INVISIBLE);
            filterLayout.getMiddleTv().setVisibility(View.INVISIBLE);

            // While the panel is open the list is hidden and the three tag labels keep their space
            // as INVISIBLE.
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the current field
     * values. items "0" and order are sent every time, while appsize and game_style are sent only
     * when non-empty.
     */
    private void loadFilteredPage(String tagId, String type, String appSize, String order, String gameStyle, final int
            pageNo) {
        Map<String, Object> params = new HashMap<>();
        if (ValidationUtils.isNotEmptyValue(tagId)) {
            params.put("tag_id", tagId);
        }
        params.put("type", type);
        params.put("page", pageNo);
        params.put("items", "0");
        if (ValidationUtils.isNotEmptyValue(appSize)) {
            params.put("appsize", appSize);
        }
        if (ValidationUtils.isNotEmptyValue(gameStyle)) {
            params.put("game_style", gameStyle);
        }
        params.put("order", order);

        HttpUtil.request(AppConstants.categoryTagQueryPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                int error = object.getIntValue("error");
                if (error == 0) {
                    // Entering filter mode makes load-more and reload keep these filters.
                    filterMode = true;
                    page = pageNo;

                    loadErrorLayout.hide();

                    String jsonArray = object.getString("data");
                    contentList = JSON.parseArray(jsonArray, AppInfo.class);
                    // Unlike loadPage, this response does not rebuild the filter panel. Page 1
                    // replaces the adapter and later pages append.
                    if (pageNo == 1) {
                        adapter = new GameListAdapter4(getActivity(), contentList, listView, CatContentFragment.this
                                .getActivity());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addData(contentList);
                        listView.stopLoadMore();
                    }

                    if (adapter.getCount() < 10 || !ValidationUtils.isNonEmptyList(contentList)) {
                        listView.getFrooterLayout().showNoMore();
                    } else {
                        listView.getFrooterLayout().showLoadMore();
                    }
                } else {
                    if (ValidationUtils.isNonEmptyList(contentList)) {
                        listView.getFrooterLayout().showNoMore();
                    }
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable err, boolean isOnCallback) {
                listView.stopLoadMore();
                loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });
    }
}
