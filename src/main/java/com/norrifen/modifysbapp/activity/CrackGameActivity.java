/*
 * Shows games grouped by category. loadGames posts the stored "crc" value and page 1. For each
 * entry in the response's "data" array it builds a tag AppInfo from type, name and dessciption,
 * and parses that entry's "game" array into one group. gameGroups and the local tags list stay
 * parallel, so index i of each describes the same section, and both go to PojieListAdapter.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PojieListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 破解游戏
 * 
 */
public class CrackGameActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener {

	private ListView listView;
	/**
	 * Appended to on each successful load; entry i holds the games of tag i.
	 */
	public List<List<AppInfo>> gameGroups = new ArrayList<List<AppInfo>>();
	private LoadDataErrorLayout loadErrorLayout;
	PojieListAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.homef_crackgame_layout);
		setTitleText("破解版游戏");
		initViews();
	}

	private void initViews() {
		listView = ViewUtil.findActivityView(this, R.id.pull_refresh_list);

		loadErrorLayout = ViewUtil.findActivityView(this,
				R.id.load_data_error_layout);
		loadErrorLayout.setReLoadBtnListener(this);

		loadGames();
	}

	private void loadGames() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("crc", PrefsUtils.getString("crc"));
		// Only the first page is ever requested.
		args.put("page", 1);
		HttpUtils.post(AppConstants.crackIndexPath, args,
				new LoadErrorCallback<String>(this, loadErrorLayout) {

					@Override
					public void onSuccess(String result) {
						loadErrorLayout.hideError();
						List<AppInfo> tags = new ArrayList<AppInfo>();
						JSONObject jo = JSONObject.parseObject(result);
						JSONArray jo2 = jo.getJSONArray("data");
						int size = jo2.size();
						for (int i = 0; i < size; i++) {
							AppInfo tag = new AppInfo();
							JSONObject agent = jo2.getJSONObject(i);
							tag.setType(agent.getString("type"));
							tag.setName(agent.getString("name"));
							// Read under the key "dessciption", matching the server's field name
							// exactly.
							tag.setDessciption(agent.getString("dessciption"));
							tags.add(tag);

							List<AppInfo> temp = JSONArray.parseArray(
									agent.getString("game"), AppInfo.class);
							gameGroups.add(temp);
						}

						// The adapter gets this activity both as a Context and as a separate
						// argument.
						adapter = new PojieListAdapter(CrackGameActivity.this, gameGroups,
								tags, CrackGameActivity.this);
						listView.setAdapter(adapter);

					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows when returning to this screen; before the first successful load adapter is
		// still null.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onReload() {

	}

}
