/*
 * Shows web games in pages. The first page comes from the hosting WebGameActivity's gameItems
 * list, and later pages come from wangyouPath with order 2, read from the "game" key. initViews
 * takes the host's list once, and paging stays off until setUserVisibleHint reports the tab
 * visible. After that, each scroll to the bottom requests the next page. Responses append to
 * allGames and the adapter, and a failed request steps page back so the same page is asked for
 * again. Item clicks index allGames.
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
import com.norrifen.modifysbapp.activity.WebGameActivity;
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

public class HotWebGameFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListview.RefreshListener {

	private View rootView;

	private LoadDataErrorLayout errorLayout;

	private com.norrifen.modifysbapp.view.refresh.RefreshListview listView;

	private GameListAdapter adapter;
	
	private WebGameActivity activity;

	/**
	 * Page 1 here is the host's list, not a request result; allGames accumulates it followed by
	 * every fetched page.
	 */
	private List<AppInfo> pageGames = new ArrayList<>();
	private List<AppInfo> allGames = new ArrayList<>();
	/**
	 * Stays false after the host's page is shown, until the tab becomes visible or a request
	 * returns.
	 */
	boolean hasMore = false;
	/**
	 * Already 1 before any request because the host supplied the first page, so the first network
	 * request asks for page 2.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_hot_web_game, null);
		}
		// The kept root view is detached from any earlier parent, since a view can only have one.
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
		
		// Returning when the adapter exists keeps the host list from being added to allGames again
		// when the view is rebuilt.
		if (adapter != null) {
			return;
		}
		adapter = new GameListAdapter(getActivity());
		
		// 第一页数据由宿主 Activity 提供
		activity = (WebGameActivity) getActivity();
		pageGames = activity.gameItems;
		allGames.addAll(pageGames);
		adapter.setGames(pageGames);
		listView.setAdapter(adapter);
		
	}
	
	   @Override  
	    public void setUserVisibleHint(boolean isVisibleToUser) {  
	        super.setUserVisibleHint(isVisibleToUser);  
	        // Paging is re-enabled each time the tab is shown; nothing is fetched until the next
	        // scroll to the bottom.
	        if(getUserVisibleHint()){  
	        	enableLoad();
	        }  
	    } 
	
	private void enableLoad(){
		hasMore = true;
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order", 2);
		params.put("page", page);
		HttpUtil.request(AppConstants.wangyouPath, params, new BaseCallback<String>() {

			@Override
			public void onSuccess(String res) {
				JSONObject data = JSON.parseObject(res);
				int error = data.getIntValue("error");
				// Games are read from the "game" key here, not "data".
				String games = data.getString("game");
				if (error == 0) {
					hasMore = true;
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
					// A nonzero error stops paging, and the footer end text appears if the last
					// kept page had games.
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
				page--;
				// loadData is called only from onLoadMore after page++, so the failed page is at
				// least 2 and stepping back never goes below 1.
				hasMore = true;
				listView.stopLoadMore();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!ValidationUtils.isEmptyValue(adapter)) {
			// Refreshes rows on resume once the adapter exists; timing pairs with onPageEnd in
			// onPause.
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
		// After hasMore is cleared, only a success, a failed request or the tab becoming visible
		// again re-enables loading.
		if (hasMore) {
			// Example: page starts at 1, so the first trigger sends page 2. If that fails, onError
			// returns page to 1 and the next trigger sends 2 again.
			page++;
			loadData();
			hasMore = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 1 maps to allGames index 0.
		AppNavigator.handleAppClick(allGames.get(position - 1), getActivity());
	}

}
