/*
 * Shows web games from wangyouPath with order 1, starting over from page 1 each time the tab
 * becomes visible. setUserVisibleHint builds a new adapter, resets page and requests page 1. A
 * page-1 success clears allGames before refilling it, and later pages arrive through onLoadMore
 * while hasMore is set. Each request remembers the page it asked for, and a success for any other
 * page is dropped. Item clicks index allGames.
 */
package com.norrifen.modifysbapp.fragment.webgame;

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

public class NewWebGameFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListview.RefreshListener {

	private View rootView;

	private LoadDataErrorLayout errorLayout;

	private com.norrifen.modifysbapp.view.refresh.RefreshListview listView;

	private GameListAdapter adapter;

	/**
	 * pageGames is the last parsed page; allGames holds every page loaded since the most recent
	 * page-1 success.
	 */
	private List<AppInfo> pageGames = new ArrayList<>();
	private List<AppInfo> allGames = new ArrayList<>();
	/**
	 * False until a response succeeds, so scrolling does not page before page 1 arrives.
	 */
	boolean hasMore = false;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_new_web_game, null);
		}
		// The kept root view is detached from any earlier parent before reuse, since a view can
		// only have one.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
		listView = (com.norrifen.modifysbapp.view.refresh.RefreshListview) ViewUtil.findChildView(rootView, R.id.pullRefreshList);
		// 设置使用侦听器
		listView.setListViewListener(this);
		// 设置是否使用加载更多
		listView.setAutoLoadEnable(true);
		listView.setPullLoadEnable(true);
		// 设置是否使用下拉刷新
		listView.setPullRefreshEnable(false);

		listView.setOnItemClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Each time the tab becomes visible, a fresh adapter is built and page 1 is requested again.
	 * Nothing loads in onActivityCreated.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			initAdapter();
		}
	}

	private void initAdapter() {
		adapter = new GameListAdapter(getActivity());
		// Resetting page makes the next success take the page-1 path, which clears allGames and
		// installs the new adapter.
		page = 1;
		loadData();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order", 1);
		params.put("page", page);
		// Captured so the callback can tell whether page has moved since this request was sent.
		final int requestPage = page;
		HttpUtil.request(AppConstants.wangyouPath, params, new BaseCallback<String>() {

			@Override
			public void onSuccess(String res) {
				// Example: page 2 is in flight when the tab is shown again and page resets to 1.
				// The page-2 response then finds page 1 and is ignored, and hasMore stays false
				// until the page-1 response arrives.
				if (requestPage != page) {
					return;
				}
				JSONObject data = JSON.parseObject(res);
				int error = data.getIntValue("error");
				String games = data.getString("game");
				if (error == 0) {
					errorLayout.dismiss();
					hasMore = true;
					if (page == 1) {
						// Clearing on page 1 keeps a reload from duplicating games, so click
						// positions line up with the fresh adapter's rows.
						allGames.clear();
					}
					// The empty fallback means a null parse result or a parse exception gives an
					// empty page; after an exception, allGames is not extended.
					pageGames = new ArrayList<>();
					try {
						List<AppInfo> parsed = JSON.parseArray(games, AppInfo.class);
						if (parsed != null) {
							pageGames = parsed;
						}
						allGames.addAll(pageGames);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (page == 1) {
						adapter.setGames(pageGames);
						listView.setAdapter(adapter);
					} else {
						adapter.addGames(pageGames);
						listView.stopLoadMore();
					}
				} else {
					// A nonzero error stops paging; the footer end text appears only if the last
					// kept page had games.
					hasMore = false;
					if (ValidationUtils.isNonEmptyList(pageGames)) {
						listView.getFrooterLayout().setBottomTv();
					}
					if (page == 1) {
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
					// A page-1 failure shows the error layout; the tab becoming visible again
					// requests page 1 anew.
					errorLayout.setErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on resume once an adapter exists; timing pairs with onPageEnd in onPause.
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
		// hasMore is cleared after the request so repeated triggers do not advance page again
		// before the response re-enables paging.
		if (hasMore) {
			page++;
			loadData();
			hasMore = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is shifted down by one, so position 1 opens allGames index 0.
		AppNavigator.handleAppClick(allGames.get(position - 1), getActivity());
	}

}
