/*
 * Loads a paged list of games from the bespeak endpoint each time the fragment becomes visible.
 * Every page is added to allItems and shown through a ReserveAdapter in a RefreshListview that
 * loads more on scroll. Pressing a row's reserve button stores that row in clickedPosition and
 * posts a reserve request; on success the row is marked reserved and a dialog opens. The page
 * counter, the hasNextPage flag and allItems are shared by the list callback, the load-more
 * handler and both click handlers, so allItems indices must line up with the list's rows. A
 * receiver registered during setup opens the URI carried in the "weixin" extra of any "success"
 * broadcast.
 */
package com.norrifen.modifysbapp.fragment.newgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.ReserveAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约fragment
 */
public class ReserveFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    /**
     * Inflated once and reused when the view is recreated; it is detached from its old parent
     * before being returned again.
     */
    private View rootView;
    private RefreshListview refreshListView;
    private LoadDataErrorLayout errorLayout;
    private ReserveAdapter adapter;
    private BroadcastReceiver successReceiver;
    /**
     * Holds the items of the latest successful page. A non-zero error code also checks it to
     * decide whether the footer shows its bottom text.
     */
    private List<AppInfo> pageItems = new ArrayList<AppInfo>();//每页 的数据
    /**
     * Holds every loaded page in order. Row positions, clickedPosition and the item-click index
     * all point into this list.
     */
    private List<AppInfo> allItems = new ArrayList<AppInfo>();//所有数据
    /**
     * Set to true only after a page loads with error 0. onLoadMore clears it as soon as it starts
     * a request, so only one next-page request is started until a reply arrives.
     */
    boolean hasNextPage = false;
    /**
     * The 1-based page number sent to the server. loadData resets it to 1 and onLoadMore advances
     * it.
     */
    private int page = 1;
    /**
     * The allItems index of the last pressed reserve button; the reserve reply uses it to mark
     * that row.
     */
    private int clickedPosition = 0;
    /**
     * The page name passed to the analytics page start and end calls.
     */
    private String tag = "ReserveFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is reused across view recreation, so a list that is already built is kept
        // rather than inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reserve, null);
        }

        // A cached view may still be attached to the previous container. A view can have only one
        // parent, so it must be removed before the framework adds it to a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView, so rootView is already set.
        initViews();
    }

    private void initViews() {
        // The receiver is created and registered only on the first call; later calls skip it
        // because successReceiver is no longer null.
        registerSuccessReceiver();
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
        refreshListView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.pullRefreshList);
        refreshListView.setListViewListener(this);
        // Paging works only through automatic and pull load-more; pull-to-refresh is turned off.
        refreshListView.setAutoLoadEnable(true);
        refreshListView.setPullLoadEnable(true);
        refreshListView.setPullRefreshEnable(false);
        refreshListView.setOnItemClickListener(this);
    }

    /**
     * 此方法用于 左右滑动时，每次切换到当前碎片时该方法会自动调用
     *
     * @param isVisibleToUser true：显示；false：隐藏
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the list starts again from page 1 with a fresh
        // adapter, so switching back to this tab reloads it.
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    private void loadData() {
        // The new adapter replaces the old one, and the page-1 reply attaches it to the list.
        adapter = new ReserveAdapter(getActivity(), this);
        page = 1;
        requestReserveList();
    }

    /**
     * 查询预约游戏
     */
    private void requestReserveList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", page);
        // The current time is sent as an extra parameter, so repeated requests for the same page
        // carry different URLs.
        params.put("x", System.currentTimeMillis());
        // Records which page this request is for. A reply that arrives after page has changed is
        // dropped; for example, if a reload resets page to 1 while page 3 is still in flight, the
        // page-3 reply is ignored.
        final int requestPage = page;
        HttpUtils.get(AppConstants.bespeakPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (requestPage != page) {
                    return;
                }
                JSONObject object = JSON.parseObject(result);
                // getIntValue gives 0 when the key is missing, so a reply without "error" counts
                // as success.
                int errorCode = object.getIntValue("error");
                String data = object.getString("data");
                Log.i("result", result);
                errorLayout.hide();
                // Error 0 means a page of data arrived; any other code is taken as the end of the
                // list.
                if (errorCode == 0) {
                    hasNextPage = true;
                    pageItems = JSON.parseArray(data, AppInfo.class);
                    // On page 1 the accumulated list is cleared first, so a reload starts empty
                    // instead of adding duplicates.
                    if (page == 1) {
                        allItems.clear();
                    }
                    allItems.addAll(pageItems);
                    if (page == 1) {
                        // Page 1 attaches the adapter to the list. Later pages are appended to the
                        // existing adapter and end the footer's loading state.
                        adapter.setItems(pageItems);
                        refreshListView.setAdapter(adapter);
                    } else {
                        adapter.appendItems(pageItems);
                        refreshListView.stopLoadMore();
                    }
                } else {//没有下一页
                    hasNextPage = false;
                    // pageItems still holds the previous page here, so the bottom text is set only
                    // when something was loaded before.
                    if (ValidationUtils.isNonEmptyList(pageItems)) {
                        refreshListView.getFrooterLayout().setBottomTv();
                    }
                    if (page == 1) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }

                // If nothing has been loaded at all, the list shows its load-failed state,
                // whatever the error code was.
                if (allItems.size() == 0) {
                    ListViewUtil.showLoadFailed(getActivity(), refreshListView);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // For a later page the counter steps back so the next load-more retries the same
                // page. For example, if page 3 fails, page returns to 2 and hasNextPage becomes
                // true, so onLoadMore asks for 3 again.
                refreshListView.stopLoadMore();
                if (page > 1) {
                    page--;
                    hasNextPage = true;
                } else {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }

    /**
     * 注册微信 成功的广播：成功之后会携带url进来
     */
    public void registerSuccessReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("success");
        // The null check keeps this receiver from being registered twice; onDestroy unregisters
        // it.
        if (successReceiver == null) {
            successReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The "weixin" extra is parsed as a URI and opened with a VIEW intent, so the
                    // system chooses which app handles it.
                    if (intent.getAction().equals("success")) {
                        if (intent.hasExtra("weixin")) {
                            Intent it = new Intent();
                            it.setAction("android.intent.action.VIEW");
                            it.setData(Uri.parse(intent.getStringExtra("weixin")));
                            getActivity().startActivity(it);
                        }
                    }
                }
            };
            getContext().registerReceiver(successReceiver, intentFilter);
        }
    }

    /**
     * 预约游戏
     *
     * @param gameId
     */
    public void reserveGame(final String gameId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("gameid", gameId);
        // Unlike the list request, this call builds a full URL from the API host and the reserve
        // path, and sends a POST.
        String url = AppConstants.apiHost + AppConstants.yuyuePath;
        HttpUtils.post(url, map, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                // On success the row at clickedPosition is flagged "1" and the whole allItems list
                // is handed to the adapter, so that row redraws as reserved.
                if (object.getInteger("error") == 0) {
                    allItems.get(clickedPosition).setUser_yuyue("1");
                    adapter.setItems(allItems);
                    DialogUtils.createReserveDialog(getActivity(), gameId);
                } else {
                    ToastUtils.showToast(getActivity(), object.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(getActivity(), "预约失败，请检查网络");
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request so that requestReserveList sends the next page.
        // hasNextPage stays cleared until the reply sets it again.
        if (hasNextPage) {
            page++;
            requestReserveList();
            hasNextPage = false;
        }
    }

    @Override
    public void onReload() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReserve://预约 或 已预约
                // The button's tag is read as its row index in allItems.
                clickedPosition = (int) v.getTag();
                String isReserve = allItems.get(clickedPosition).getUser_yuyue();//0：未预约；1：已预约
                // Only a row marked "0" (not reserved) sends a request; pressing a row that is
                // already reserved does nothing.
                if (isReserve.equals("0")) {
                    String gameId = allItems.get(clickedPosition).getAppID();
                    reserveGame(gameId);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted down by one before indexing allItems, so position 1 opens
        // allItems[0].
        int indexPos = (position - 1);
        //跳转到详情
        AppNavigator.handleAppClick(allItems.get(indexPos), getActivity());
    }

    private void refreshAdapter() {
        if (!ValidationUtils.isEmptyValue(adapter)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(successReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to two analytics libraries, and onPause makes the
        // matching end calls.
        MobclickAgent.onPageStart(tag);
        TCAgent.onPageStart(getContext(),getClass().toString());//记录添加页名称
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        TCAgent.onPageEnd(getContext(),getClass().toString());//记录添加页名称
    }
}
