/*
 * Lists the apps of one category from BaiduAppApi, with paging driven by the list's load-more. The
 * category tag is given through newInstance and kept across recreation by the saved state. Each
 * time the fragment becomes visible, loadPage(0) rebuilds the list. Later pages are chained
 * through the page and hasMore fields, so only one load-more request runs at a time.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduCatContentFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener{

    private View rootView;
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;

    private String tagId;
    private GameListAdapter4 adapter;

    private int page = 0;
    private boolean hasMore = false;

    List<AppInfo> apps;

    /**
     * The tag is put in a field, not in the arguments, so onSaveInstanceState and
     * onActivityCreated have to carry it across recreation.
     */
    public static BaiduCatContentFragment newInstance(String tag) {
        BaiduCatContentFragment fragment = new BaiduCatContentFragment();
        fragment.tagId = tag;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cat_baidu_content_fragment_layout, container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment the system recreates is built without newInstance, so its tag exists only in
        // the saved bundle.
        if (savedInstanceState != null) {
            tagId = savedInstanceState.getString("tagid");
        }
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tagid", tagId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every switch to visible, not just the first, so showing the tab again always
        // reloads from page 0.
        if (getUserVisibleHint()) {
            loadPage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows already loaded when the screen comes back, without fetching again.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void initViews() {
        errorLayout = (LoadDataErrorLayout)ViewUtil.findChildView(rootView,R.id.app_common_load_data_error_layout) ;
        listView = (RefreshListview)ViewUtil.findChildView(rootView,R.id.app_common_load_listview);
        ListViewUtil.initListView(listView);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
    }

    private void loadPage(final int pageNum) {
        BaiduAppApi.getInstance().fetchCategoryApps(tagId, new BaiduCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject rootobj = new JSONObject(json);
                    // A status code other than 0 counts as a server error. A JSONException from a
                    // malformed body is only logged and leaves the screen unchanged.
                    if (rootobj.getInt("statuscode") == 0) {
                        errorLayout.hideError();
                        hasMore = true;
                        // Page 0 again (the tab shown again) starts the count over.
                        page = pageNum;
                        JSONObject resultObj = new JSONObject(rootobj.getString("result"));
                        String appsResult = resultObj.getString("apps");
                        apps = ListViewUtil.parseAppList(appsResult);
                        // Page 0 replaces the adapter and pages on again. Later pages append and
                        // then end the load-more indicator; an empty one is the end of the list.
                        if (pageNum == 0){
                            adapter = new GameListAdapter4(getActivity(),apps,listView,getActivity());
                            listView.setAdapter(adapter);
                            listView.getFrooterLayout().showLoadMore();
                        }else {
                            adapter.addData(apps);
                            listView.stopLoadMore();
                            if (ValidationUtils.isEmpty(apps)) {
                                listView.getFrooterLayout().showNoMore();
                            }
                        }
                    } else {
                        // Paging stops until a reload or a later successful load sets hasMore
                        // again. The error layout covers the list.
                        hasMore = false;
                        if (ValidationUtils.isEmpty(apps)){
                            listView.getFrooterLayout().hide();
                        }
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String reason) {

                // A failed later page steps back quietly so scrolling can retry it. A failure on
                // page 0 shows the error layout. Both views are checked for null because the reply
                // can arrive when they are not set.
                if (pageNum > 0 && listView != null) {
                    // Step back to the page that failed so the next scroll asks for it again.
                    page = pageNum - 1;
                    hasMore = true;
                    listView.stopLoadMore();
                } else if(errorLayout!=null)
                {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        }, pageNum);
    }

    @Override
    public void onReload() {
        loadPage(0);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            page++;
            loadPage(page);
        }
        hasMore = false;
    }
}
