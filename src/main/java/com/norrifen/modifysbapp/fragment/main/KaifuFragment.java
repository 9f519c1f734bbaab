/*
 * Shows a paged list of server-opening entries filtered by a type string. The type is set through
 * newInstance and sent with every request. Each time the fragment becomes visible, or the user
 * taps reload, page 1 is fetched and a new adapter is installed. Scrolling to the end requests the
 * next page only while hasMore is true, and the results are appended. A response whose error field
 * is not "0" ends paging and shows a server error.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.NewsListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开服Fragment
 *
 */
public class KaifuFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

	public static KaifuFragment newInstance(String type) {
		KaifuFragment kaifuFragment = new KaifuFragment();
		kaifuFragment.type = type;
		return kaifuFragment;
	}

	private View rootView;
	private LoadDataErrorLayout errorLayout;
	private RefreshListview listView;
	private String type;
	List<AppInfo> items;
	/**
	 * The next page number for load-more; it restarts at 1 on visibility or reload.
	 */
	private int page = 1;
	/**
	 * Also acts as a guard: it is cleared when a page request starts and set again only by a
	 * successful response, so one request is in flight at a time.
	 */
	boolean hasMore = false;
	private NewsListAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.kaifu_fragment_layout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		errorLayout = ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
		listView = ViewUtil.findChildView(rootView, R.id.pull_refresh_list);
		ListViewUtil.initListView(listView);
		listView.setListViewListener(this);
		errorLayout.setReLoadBtnListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the current data on return to the screen.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the tab becomes visible, the list restarts from page 1 and the adapter is
		// rebuilt.
		if (getUserVisibleHint()) {
			page = 1;
			loadPage(1);
		}
	}

	/**
	 * The parameter shadows the field, so the page handled in the response is the one requested,
	 * even if the field changes meanwhile.
	 */
	private void loadPage(final int page) {
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		params.put("crc", PrefsUtils.getString("crc"));
		params.put("type", type);
		HttpUtil.request(AppConstants.kaifuPath, params, new LoadErrorCallback<String>(getActivity(), errorLayout) {
			@Override
			public void onSuccess(String result) {
				errorLayout.showContent();
				try {
					String error = JSON.parseObject(result).getString("error");
					if ("0".equals(error)) {
						// items holds only the latest page, not the whole list.
						items = parseItems(result);
						hasMore = true;
						if (page == 1) {
							adapter = new NewsListAdapter(getActivity(), listView, getActivity(), items);
							listView.setAdapter(adapter);
						} else {
							adapter.addItems(items);
							listView.stopLoadMore();
						}
					} else {
						// With no items loaded yet, only the error layout is shown.
						hasMore = false;
						// "No more" is shown only once items have been loaded.
						if (!ValidationUtils.isEmpty(items)) {
							listView.getFrooterLayout().showNoMore();
						}
						errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads the "data" array as AppInfo objects. An empty response gives null.
	 */
	private List<AppInfo> parseItems(String response) {
		if (!ValidationUtils.isEmpty(response)) {
			String dataStr = JSONObject.parseObject(response).getJSONArray("data").toString();
			return JSONArray.parseArray(dataStr, AppInfo.class);
		}
		return null;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Example: after page 1 succeeds, the first load-more requests page 2 and blocks further
		// calls until that response sets hasMore again.
		if (hasMore) {
			page++;
			loadPage(page);
			hasMore = false;
		}
	}

	@Override
	public void onReload() {
		page = 1;
		loadPage(1);
	}
}
