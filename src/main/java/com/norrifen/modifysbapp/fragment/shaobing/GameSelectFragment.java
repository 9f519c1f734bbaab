/*
 * Shows a paged list of position groups fetched from the server, with pull-to-refresh, load-more
 * and a reload button on an error layout. Every trigger funnels into loadPage, which posts the
 * page number and, on success, turns each entry of the "data" array into a PositionDataBean via
 * parsePositions. Page 1 builds a fresh RecommendListAdapter and drops the first entry. Later
 * pages append to that adapter, so any page above 1 needs a page-1 load to have created the
 * adapter first. The page and hasMore fields are shared between onLoadMore and the response
 * callback.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.adapter.RecommendListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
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

public class GameSelectFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener {
    private View rootView;

    private LoadDataErrorLayout loadErrorLayout;
    private WithoutHeaderListview listView;
    /**
     * Lets setUserVisibleHint start a page-1 load only the first time the fragment becomes visible
     * to the user.
     */
    private boolean firstLoad = true;
    private boolean hasMore = false;//是否还有数据可加载
    /**
     * Last page number requested by load-more; it is reset to 1 whenever page 1 is loaded.
     */
    private int page = 1;

    public GameSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_select, container, false);
        return rootView;
    }

    RecommendListAdapter gameAdapter;
    List<PositionDataBean> positionList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadPage(1);

    }

    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        //设置监听器
        loadErrorLayout.setReLoadBtnListener(this);
        listView.setListViewListener(this);
        //初始化ListView
        ListViewUtil.setupListView(listView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            loadPage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getContext(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().toString());
    }

    @Override
    public void onReload() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        // hasMore is cleared right after a request is sent, so further load-more calls do nothing
        // until a successful response sets it true again; a scroll that fires twice while page 2
        // is in flight asks for page 2 only once.
        if (hasMore) {
            page++;
            loadPage(page);
        }
        hasMore = false;
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }


    private void loadPage(final int page) {
        // The parameter shadows the field, so this.page is needed to reset the load-more counter
        // on a refresh or reload.
        if (page == 1) this.page = 1;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        HttpUtil.post(AppConstants.videoPushPath, params, new LoadErrorCallback<String>(getActivity(), loadErrorLayout) {
            @Override
            public void onSuccess(String resultJson) {
                JSONObject result = JSON.parseObject(resultJson);
                // An error code of 0 marks success; any other value shows the server error view
                // instead.
                if (result.getIntValue("error") == 0) {
                    //获取返回的数据
                    hasMore = true;
                    loadErrorLayout.showContent();
                    String data = result.getString("data");

                    positionList = parsePositions(data);
                    if (page == 1) {//如果是第一页的话，去掉第一个position
                        // The leading entry of the first page is removed when the page holds
                        // any entries.
                        if (!positionList.isEmpty()) positionList.remove(0);

                        // Each page-1 result replaces the adapter, so a refresh discards any pages
                        // appended before it.
                        gameAdapter = new RecommendListAdapter(getActivity(), positionList);

                        listView.setAdapter(gameAdapter);
                        // 热门厂商的查看：排行页的厂商榜，如 SelectFragment（它在旧主界面里）
                        gameAdapter.setListener(new RecommendListAdapter.OnCompanyClickListener() {

                            @Override
                            public void onCompanyClick() {
                                startActivity(new Intent(getActivity(), MainActivity.class).setAction("change"));
                            }
                        });
                    } else {
                        gameAdapter.addItems(positionList);
                        listView.onLoadComplete();
                    }

                } else {
                    hasMore = false;
                    // positionList still holds the last parsed page here, so the footer text is
                    // set only when an earlier response filled the list.
                    if (ValidationUtils.isNonEmptyList(positionList)){
                        listView.getFrooterLayout().setBottomTv();
                    }
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }

            }
        });
    }

    /**
     * Reads the "data" string as an org.json array whose elements each carry a position_info
     * object string and a position_data array string, then converts both with fastjson. A
     * JSONException stops the loop and returns the entries parsed before the bad element, so an
     * unparseable top-level string gives an empty list.
     */
    private List<PositionDataBean> parsePositions(String data) {
        List<PositionDataBean> positionList = new ArrayList<>();
        try {
            JSONArray dataArray = new JSONArray(data);
            for (int i = 0; i < dataArray.length(); i++) {
                // Written fully qualified because the imported JSONObject name refers to the
                // fastjson class.
                org.json.JSONObject view = (org.json.JSONObject) dataArray.get(i);
                String position_info = view.getString("position_info");
                String position_data = view.getString("position_data");

                PositionInfo positionInfo = JSON.parseObject(position_info, PositionInfo.class);
                List<AppInfo3> positionDatas = JSON.parseArray(position_data, AppInfo3.class);
                PositionDataBean positionDataBean = new PositionDataBean();
                positionDataBean.setPosition_info(positionInfo);
                positionDataBean.setPosition_datas(positionDatas);

                positionList.add(positionDataBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return positionList;
    }
}
