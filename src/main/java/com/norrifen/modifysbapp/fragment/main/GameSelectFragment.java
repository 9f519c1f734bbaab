/*
 * Shows a featured list of app positions loaded page by page from videoPushPath, in a list without
 * a pull-to-refresh header. Page 1 is requested as soon as the activity is created. Load-more
 * moves to the next page only when the previous reply succeeded. Each reply is parsed into
 * PositionDataBean entries that hold a position's info and its app list; page 1 creates a
 * RecommendListAdapter and later pages append to it. TCAgent is told when the page starts and ends
 * on resume and pause.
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
import com.norrifen.modifysbapp.adapter.RecommendListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游戏——>精选界面
 */
public class GameSelectFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener {


    private View rootView;
    /**
     * 错误加载布局
     */
    private LoadDataErrorLayout errorLayout;
    private WithoutHeaderListview listView;
    /**
     * Guards the page-1 load in setUserVisibleHint; onActivityCreated clears it when it loads page
     * 1 itself.
     */
    private boolean firstLoad = true;
    /**
     * 是否有更多的信息
     */
    private boolean hasMore = false;

    /**
     * Last page requested. onLoadMore advances it, and onReload puts it back to 1.
     */
    private int page = 1;
    RecommendListAdapter adapter;

    /**
     * Items from the most recent successful reply; a failed reply checks it to decide whether to
     * show the footer's end text.
     */
    List<PositionDataBean> positions ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_select, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Cleared before loading so that a later visibility change does not start a second page-1
        // request.
        firstLoad = false;
        loadPage(1);
    }

    private void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        errorLayout.setReLoadBtnListener(this);
        listView.setListViewListener(this);
        ListViewUtil.setupWithoutHeaderListview(listView);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && firstLoad && errorLayout != null) {
            firstLoad = false;
            loadPage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired through onResume and onPause, and the class name is used as the
        // page name.
        TCAgent.onPageStart(getContext(),getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(),getClass().toString());
    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void onLoadMore() {
        // hasMore is cleared after every call, so a second load-more before the reply arrives does
        // nothing. Example: after page 2 succeeds, a call requests page 3, and hasMore stays false
        // until that reply succeeds.
        if (hasMore) {
            page++;
            loadPage(page);
        }
        hasMore = false;
    }
    @Override
    public void onReload() {
        page = 1;
        loadPage(1);
    }
    /**
     * 加载指定页的信息
     */
    private void loadPage(final int pgnum) {
        // Sends the page number as "page"; the callback is built with the error layout it reports
        // to.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("page",pgnum);
        HttpUtils.request(AppConstants.videoPushPath,params, new LoadErrorCallback<String>(getActivity(),errorLayout) {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getIntValue("error");
                // An error value of 0 means success and re-enables load-more.
                if (code == 0) {//请求成功
                    hasMore = true;
                    errorLayout.hideErrorView();
                    String data = jsonObject.getString("data");
                    positions = parsePositions(data);
                    // Page 1 replaces the adapter; later pages are appended and the footer is
                    // reset.
                    if(pgnum == 1){
                        adapter = new RecommendListAdapter(getActivity(),positions);
                        listView.setAdapter(adapter);
                    }else {
                        adapter.addItems(positions);
                        listView.stopLoadMore();
                    }


                } else {
                    // A failure disables load-more. If items were shown before, the footer shows
                    // its bottom text; on page 1 the server error view is shown instead.
                    hasMore = false;
                    if (pgnum != 1) {
                        listView.stopLoadMore();
                    }
                    if (ValidationUtils.isNonEmptyList(positions)) {
                        listView.getFrooterLayout().setBottomTv();
                    }
                    if (pgnum == 1) {
                        errorLayout.showErrorView(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }

            }
        });
    }

    /**
     * Each array element carries position_info and position_data as JSON strings, which fastjson
     * maps to PositionInfo and a list of AppInfo3. A JSONException stops the loop and returns the
     * entries parsed so far.
     */
    private List<PositionDataBean> parsePositions(String data) {
        List<PositionDataBean> positions = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(data);
            for(int i=0;i<jsonArray.length();i++) {
                org.json.JSONObject obj = (org.json.JSONObject) jsonArray.get(i);//得到object对象
                String position_info = obj.getString("position_info");
                String position_data = obj.getString("position_data");
                PositionInfo positionInfo = JSON.parseObject(position_info, PositionInfo.class);
                List<AppInfo3> appInfo3s = JSON.parseArray(position_data, AppInfo3.class);

                PositionDataBean positionData = new PositionDataBean();
                positionData.setPosition_info(positionInfo);
                positionData.setPosition_datas(appInfo3s);
                positions.add(positionData);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return positions;
    }
}
