/*
 * Shows one software board's ranking in a list without a pull header, fetched page by page through
 * BaiduAppApi.fetchBoardDetail with the board id in `type`. Each time it becomes visible it starts
 * over at page 0, and that first success creates the adapter. onLoadMore then requests later
 * pages, which are appended, with `hasMore` letting only one request run at a time. A failed later
 * page steps `page` back so the same page is asked for again. Refresh and the reload button do
 * nothing here; reloading happens only when the fragment becomes visible again.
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
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;

import java.util.List;

public class SoftRankContentFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener {

    private View rootView;
    /**
     * Board id from newInstance, kept across recreation through the "type" entry of the saved
     * state.
     */
    private String type;
    private WithoutHeaderListview listView;
    private LoadDataErrorLayout loadErrorLayout;
    private GameListAdapter4 adapter;
    /**
     * Page last requested, starting from 0. onLoadMore raises it before asking, and onError lowers
     * it again for a failed later page.
     */
    private int page = 0;
    private int lastLoadedPage = -1;
    /**
     * Gates load-more. It is set true on each success and on a failed later page, false on other
     * failures, and cleared by onLoadMore, so only one load-more runs until the next answer.
     */
    private boolean hasMore = false;

    public static SoftRankContentFragment newInstance(String type){
        SoftRankContentFragment fragment = new SoftRankContentFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_soft_rank_content,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            type = savedInstanceState.getString("type");
        }
        initViews();
    }

    private void initViews(){
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView,R.id.soft_rank_content_listview);
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView,R.id.load_data_error_layout);
        ListViewUtil.setupWithoutHeaderListView(listView);
        listView.setListViewListener(this);
        loadErrorLayout.setReLoadBtnListener(this);
    }

    /**
     * Runs on every visible call, so a return to this tab replaces the adapter with page 0 again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            page = 0;
            loadPage(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    List<AppInfo>contentList;
    private int reserved;
    private void loadPage(final int page){
        BaiduAppApi.getInstance().fetchBoardDetail(type, new BaiduCallback() {
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject jsonObject = JSON.parseObject(res);
                    int code = jsonObject.getIntValue("statuscode");
                    // Success means statuscode 0, and hasMore is set true before the rows are
                    // parsed.
                    if(code == 0){
                        loadErrorLayout.dismiss();
                        hasMore = true;
                        String result = jsonObject.getString("result");
                        String apps = JSON.parseObject(result).getString("apps");
                        contentList = ListViewUtil.parseAppList(apps);
                        // Later pages append to the adapter created by page 0, so page 0 must have
                        // succeeded first. An empty later page is the end of the list; page 0 pages
                        // on again.
                        if(page == 0){
                            adapter = new GameListAdapter4(getActivity(),contentList,listView,getActivity());
                            listView.setAdapter(adapter);
                            listView.getFrooterLayout().showLoadMore();
                        }else{
                            adapter.addItems(contentList);
                            listView.stopLoadMore();
                            if(ValidationUtils.isEmpty(contentList)){
                                listView.getFrooterLayout().showNoMore();
                            }
                        }

                    }else{
                        // A non-zero status turns hasMore off, so load-more stays idle until the
                        // fragment is shown again and page 0 reloads.
                        hasMore = false;
                        if(ValidationUtils.isNonEmptyList(contentList)) {
                            listView.getFrooterLayout().showNoMore();
                        }
                        loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                hasMore = false;
                // Example: page 3 fails, so page goes back to 2 with hasMore true, and the next
                // scroll raises it to 3 and retries. A failure on page 0, or with no list, falls
                // to the error layout instead; both branches skip views that are not set.
                if(page > 0 && listView != null){
                    // Step back to the page that failed so the next scroll asks for it again.
                    SoftRankContentFragment.this.page = page - 1;
                    hasMore = true;
                    listView.stopLoadMore();
                }else if(loadErrorLayout != null){
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        },page);
    }
    /**
     * Left empty: pull-to-refresh and the reload button trigger no request in this fragment.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onReload() {

    }

    @Override
    public void onLoadMore() {
        // Example: with hasMore true and page 1, it requests page 2 and clears the flag, so
        // further scroll events before the answer request nothing.
        if(hasMore){
                page++;
                loadPage(page);
        }
        hasMore = false;
    }
}
