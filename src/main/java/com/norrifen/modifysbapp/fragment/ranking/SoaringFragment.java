/*
 * Loads a ranked app list from rankItemsType3Path the first time the fragment becomes visible. The
 * first three items of page 1 are shown in a header GridView and the rest in a load-more list;
 * later pages are appended to the list. Only the first visible moment triggers a load, through
 * firstLoad, and page becomes 2 after page 1 is bound and rises after each later page. Refresh
 * restarts at page 1 and load-more fetches the current page, with both limited to one action per
 * second through lastRefreshTime. Failures inside parseResponse are caught there and shown as an
 * error view on page 1.
 */
package com.norrifen.modifysbapp.fragment.ranking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AppRankListAdapter;
import com.norrifen.modifysbapp.adapter.RankHeadAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoaringFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener {

    /**
     * Inflated once and reused, so the header added in initViews stays attached.
     */
    private View rootView;
    private WithoutHeaderListview listView;
    private View headerView;
    private GridView headerGrid;
    private LoadDataErrorLayout errorLayout;
    RankHeadAdapter gridAdapter;
    private AppRankListAdapter listAdapter;

    /**
     * Shared by onRefresh and onLoadMore, so either action blocks the other for one second.
     */
    private long lastRefreshTime;//上一次刷新的时间戳
    /**
     * Lets setUserVisibleHint load only the first time the fragment is shown. It is set back to
     * true when state is restored.
     */
    boolean firstLoad = true;
    private List<AppInfo> gameList = new ArrayList<AppInfo>();
    private List<AppInfo> extraList = new ArrayList<AppInfo>();

    /**
     * The next page to request. When it is 1, the reply rebuilds both the header and the list.
     */
    public int page = 1;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.rankf_game_common_layout, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored bundle means the fragment is being recreated, so the first visible moment
        // loads page 1 again.
        if (savedInstanceState != null) {
            firstLoad = true;
            page = 1;
        }
        initViews();
    }

    /**
     * 此方法用于 左右滑动时，每次切换到当前碎片时该方法会自动调用
     *
     * @param isVisibleToUser true：显示；false：隐藏
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only while firstLoad is set; after that, swiping back keeps the existing list.
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            loadSoaringList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Makes sure the bundle passed back to onActivityCreated after recreation is non-null.
        outState.putString("destory", "destory");
    }

    /**
     * 网络请求：爆上天 应用列表
     */
    private void loadSoaringList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("page", page);

        // The callback is built with the activity and the error layout; only onSuccess is
        // overridden here.
        HttpUtils.get(AppConstants.rankItemsType3Path, params, new LoadErrorCallback<String>(getActivity(), errorLayout) {
            @Override
            public void onSuccess(String result) {
                parseResponse(result);
            }
        });
    }

    private void parseResponse(String result) {
        try {
            JSONObject object = JSON.parseObject(result);
            String errorCode = object.getString("error");
            if ("0".equals(errorCode)) {
                // The error view is hidden only when the reply reports success.
                errorLayout.hide();
                List<AppInfo> list = JSONArray.parseArray(object.getString("data"), AppInfo.class);
                if (page == 1) {
                    // The header takes up to three items. A page of 5 gives 3 header items and 2
                    // list items; an empty page gives an empty header and an empty list.
                    bindHeaderGrid(new ArrayList<>(list.subList(0, Math.min(3, list.size()))));//前3个数据 绑定到 头部gridview
                    List<AppInfo> bodyList = list.subList(Math.min(3, list.size()), list.size());
                    listAdapter = new AppRankListAdapter(getActivity(), bodyList, listView, getActivity());
                    listView.setAdapter(listAdapter);
                    // page is set straight to 2 after page 1, so the next load-more asks for page
                    // 2.
                    page = 2;//刷新一次之后把page=2为下次加更做准备
                } else {
                    listAdapter.appendItems(list);
                    page++;
                    listView.stopLoadMore();
                }
            } else {
                if (page == 1) {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                } else {//到头了，提示不能再加更
                    // A non-zero error on a later page only ends the footer's loading state and
                    // leaves page unchanged.
                    listView.stopLoadMore();
                }
            }
        } catch (Throwable e) {
            // If parsing or binding throws, page 1 shows the server-error view and later pages
            // stop the list's loading state through ListViewUtil.
            if (page == 1) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            } else {
                ListViewUtil.stopLoading(listView);
            }
        }
    }

    /**
     * 绑定  头部 gridview
     *
     * @param headList
     */
    private void bindHeaderGrid(List<AppInfo> headList) {
        // The last argument is a different code in each ranking fragment ("bs" here) and is passed
        // to the header adapter as is.
        gridAdapter = new RankHeadAdapter(getActivity(), headList, getActivity(),"bs");
        headerGrid.setAdapter(gridAdapter);
        //grid 中每一项 的点击事件
        headerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked item is read back through the grid. Any exception is caught and
                    // logged, so a failed tap does not end the screen.
                    AppInfo info = (AppInfo) parent.getItemAtPosition(position);
                    AppNavigator.handleAppClick(info, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list);
        listView.setListViewListener(this);//设置加载更多
        ListViewUtil.bindLoadMore(listView);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);//添加“重新加载”按钮的点击事件

        // The header is built and added to the list only once; on later calls headerView already
        // exists.
        if (headerView == null) {
            headerView = (View) ViewUtil.inflateLayout(getActivity(), R.layout.rank_head_layout);
            headerGrid = (GridView) ViewUtil.findChildView(headerView, R.id.rank_head_gridview);
            listView.addHeaderView(headerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment resumes, each adapter that already exists is told to redraw.
        if (!ValidationUtils.isEmptyValue(listAdapter)) {
            listAdapter.notifyDataSetChanged();
        }

        if (ValidationUtils.isNotEmptyValue(gridAdapter)) {
            gridAdapter.notifyDataSetChanged();
        }

        TCAgent.onPageStart(getContext(), getClass().toString());//记录添加页名称
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().toString());//记录添加页名称
    }

    @Override
    public void onReload() {
        loadSoaringList();
    }

    @Override
    public void onRefresh() {
        // Within one second of the last refresh or load-more, nothing happens. Otherwise page
        // returns to 1 and page 1 is requested again. ListViewUtil.stopLoading runs right after
        // the request is sent, not when the reply arrives.
        if (System.currentTimeMillis() - lastRefreshTime > 1000) {
            page = 1;
            loadSoaringList();
            lastRefreshTime = System.currentTimeMillis();
            ListViewUtil.stopLoading(listView);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the current page, which is 2 or more once page 1 has loaded. A second call
        // within one second is ignored.
        if (System.currentTimeMillis() - lastRefreshTime > 1000) {
            loadSoaringList();
            lastRefreshTime = System.currentTimeMillis();
        }
    }
}
