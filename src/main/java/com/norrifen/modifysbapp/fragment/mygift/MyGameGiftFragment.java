/*
 * Shows a paged AppInfo list fetched from AppConstants.myBespeakPath with the stored user id, the
 * page number and the current time. initViews wires the list and ends by calling initData, which
 * builds a ReserveGameAdapter and requests the current page, so the whole chain runs from
 * onActivityCreated. Each response appends to items and either installs the adapter on page 1 or
 * appends to it. After every response hasMore and the footer are set from the page size: an error,
 * a parse failure or fewer than 10 items stops paging. Item clicks read from items, so it must
 * mirror the adapter's rows.
 */
package com.norrifen.modifysbapp.fragment.mygift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.ReserveGameAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *我的游戏礼包
 */
public class MyGameGiftFragment extends Fragment implements AdapterView.OnItemClickListener,RefreshListview.RefreshListener {
    private View rootView;
    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private ReserveGameAdapter adapter;
    /**
     * Only the most recent page; the footer checks after each response read it.
     */
    private List<AppInfo> newItems = new ArrayList<>();
    /**
     * Every page loaded so far, in order; onItemClick indexes into it.
     */
    private List<AppInfo> items = new ArrayList<>();
    boolean hasMore = false;
    /**
     * Page number sent with each request; page 1 installs the adapter and later pages append.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so a recreated view still shows the loaded rows.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_my_reserve,null);
        }
        // Android will not add a view that already has a parent, so a cached view is first
        // detached from its old container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView,R.id.errorDataLayout);
        listView = (RefreshListview) ViewUtil.findChildView(rootView,R.id.pullRefreshList);
        listView.setListViewListener(this);
        // Bottom load-more is on and pull-down refresh is off, so onRefresh stays empty.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        // Called on every onActivityCreated, so each pass builds a new adapter and requests the
        // current page while items keeps earlier pages.
        initData();
    }

    private void initData() {
        adapter = new ReserveGameAdapter(getActivity());
        requestData();
    }

    private void requestData(){
        Map<String, Object> map = new HashMap<>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("page", page);
        // Current time in milliseconds, so no two requests carry identical parameters.
        map.put("x",System.currentTimeMillis());
        HttpUtil.request(AppConstants.myBespeakPath, map, new LoadErrorCallback<String>(getActivity(),errorLayout) {

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                // Success is the string "0" in error; the AppInfo array comes from the yuyue
                // field.
                String error = object.getString("error");
                String data = object.getString("yuyue");
                if (error.equals("0")) {
                    errorLayout.hide();
                        hasMore = true;
                    // A yuyue value that fails to parse is logged and replaced by an empty list,
                    // so the size check below ends paging.
                    try {
                        newItems = JSON.parseArray(data, AppInfo.class);
                        items.addAll(newItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                        newItems = new ArrayList<>();
                    }
                    // Page 1 sets the list and attaches the adapter; later pages append and stop
                    // the footer's loading state.
                    if(page ==1){
                        adapter.setGameList(newItems);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.addGames(newItems);
                        listView.stopLoadMore();
                    }
                } else {
                    hasMore = false;
                    // newItems still refers to the previous page here, so the bottom text shows
                    // only if something loaded before.
                    if (ValidationUtils.isNonEmptyList(newItems)) {
                        listView.getFrooterLayout().setBottomTv();
                    }
                    // Only a first-page failure switches to the server-error layout; later
                    // failures keep the rows on screen.
                    if (page == 1) {
                        errorLayout.showErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
                if (adapter != null) {
                    // Page size 10 decides paging: 7 items shows the no-more footer and stops,
                    // while exactly 10 shows load-more, even if the next page comes back empty.
                    if (!hasMore || newItems == null || newItems.size() < 10) {
                        hasMore = false;
                        listView.getFrooterLayout().showNoMore();
                    }else {
                        hasMore = true;
                        listView.getFrooterLayout().showLoadMore();
                    }
                }
                // An empty first page or a first-page error leaves items empty and shows the empty
                // state.
                if(items.size() ==0){
                    ListViewUtil.showEmptyState(getActivity(), listView);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ValidationUtils.isEmptyValue(adapter)) adapter.notifyDataSetChanged();
        // Paired with onPageEnd in onPause, both keyed by this class name.
        TCAgent.onPageStart(getContext(), this.getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), this.getClass().toString());
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if(hasMore){
            page++;
            requestData();
        }
        // Cleared whether or not a request went out, so repeat scroll events send nothing until
        // the response's size check reopens it.
        hasMore = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is shifted down by one, so the row at position 1 opens items.get(0).
        AppNavigator.handleAppClick(items.get(position-1),getActivity());
    }
}
