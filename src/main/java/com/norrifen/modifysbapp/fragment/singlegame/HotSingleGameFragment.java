/*
 * Shows a paged list of games from danjiQueryPath, requested with order 2 and fetched one page per
 * HTTP call. onActivityCreated binds the list views. On the first pass only, it also creates the
 * adapter and asks for page 1. Scrolling to the bottom calls onLoadMore, which moves to the next
 * page only while hasMore allows it. Each successful response parses its page into AppInfo objects
 * and appends them to allGames; page 1 installs the adapter and later pages are appended to it.
 * hasMore and page are shared by the request callback and the scroll listener, and item clicks
 * look the game up in allGames.
 */
package com.norrifen.modifysbapp.fragment.singlegame;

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
import com.norrifen.modifysbapp.adapter.GameListAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.fragment.shaobing.HomeHanlderFragment;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotSingleGameFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListview.RefreshListener, LoadDataErrorLayout.ReloadListener {

	private View rootView;

	private LoadDataErrorLayout errorLayout;

	private com.norrifen.modifysbapp.view.refresh.RefreshListview listView;

	private GameListAdapter adapter;

	private HomeHanlderFragment homeFragment;

	/**
	 * pageGames holds only the most recently parsed page, while allGames collects every page in
	 * load order and is what item clicks index into.
	 */
	private List<AppInfo> pageGames = new ArrayList<>();
	private List<AppInfo> allGames = new ArrayList<>();
	/**
	 * Starts false, so no load-more can fire before a first response succeeds.
	 */
	boolean hasMore = false;
	/**
	 * One-based page number, sent as the "page" request parameter.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and kept, so the list and its rows survive when the
		// fragment's view is torn down and rebuilt.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_hot_single_game, null);
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		// A view cannot be added to a second parent, so it is detached from the previous container
		// before being returned again.
		if (p != null) {
			p.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// The adapter also marks the first load: when the view is recreated, the existing adapter
		// is kept and no new page-1 request is sent.
		if (adapter == null) {
			adapter = new GameListAdapter(getActivity());
			loadData();
		}
	}

	private void initViews() {
		listView = (com.norrifen.modifysbapp.view.refresh.RefreshListview) ViewUtil.findChildView(rootView, R.id.pullRefreshList);
		errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
		// 设置使用侦听器
		listView.setListViewListener(this);
		errorLayout.setReLoadBtnListener(this);
		// 设置是否使用加载更多
		listView.setAutoLoadEnable(true);
		listView.setPullLoadEnable(true);
		// 设置是否使用下拉刷新
		listView.setPullRefreshEnable(false);

		listView.setOnItemClickListener(this);
		
		listView.setOnItemClickListener(this);
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order", 2);
		params.put("page", page);
		HttpUtil.request(AppConstants.danjiQueryPath, params, new BaseCallback<String>() {

			@Override
			public void onSuccess(String res) {
				JSONObject data = JSON.parseObject(res);
				int error = data.getIntValue("error");
				String games = data.getString("data");
				if (error == 0) {
					errorLayout.dismiss();
					hasMore = true;
					pageGames = JSON.parseArray(games, AppInfo.class);
					allGames.addAll(pageGames);
					// Only the first page installs the adapter on the list; later pages append to
					// it and end the footer's loading state.
					if (page == 1) {
						adapter.setGames(pageGames);
						listView.setAdapter(adapter);
					} else {
						adapter.addGames(pageGames);
						listView.stopLoadMore();
					}
				} else {
					// A nonzero error code stops paging. At this point pageGames still holds the
					// previous page, so the footer end text appears only when an earlier page was
					// loaded. Example: pages 1 and 2 succeed and page 3 returns an error, so
					// hasMore becomes false, the footer is updated and page stays at 3.
					hasMore = false;
					if(ValidationUtils.isNonEmptyList(pageGames)){
						listView.getFrooterLayout().setBottomTv();
					}
					if(page == 1){
						errorLayout.setErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
					}
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Step back to the page that failed so the next scroll asks for it again.
				if (page > 1) {
					page--;
					hasMore = true;
					listView.stopLoadMore();
				} else {
					// A first-page failure shows the error layout, whose reload button calls
					// onReload to request page 1 again.
					errorLayout.setErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the fragment resumes; this is skipped when no adapter exists
		// yet.
		if (!ValidationUtils.isEmptyValue(adapter)) {
			adapter.notifyDataSetChanged();
		}

		// 统计数数据
		TCAgent.onPageStart(getContext(), getClass().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getContext(), getClass().toString());
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// hasMore is cleared right after the request is issued, so repeated load-more triggers
		// cannot advance page again before the response sets it back.
		if (hasMore) {
			page++;
			loadData();
			hasMore = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted down by one before indexing allGames, so position 1 opens
		// the first game.
		AppNavigator.handleAppClick(allGames.get(position - 1), getActivity());
	}

	@Override
	public void onReload() {
		// Re-requests the current page; after a first-page failure, page is still 1.
		loadData();
	}
}
