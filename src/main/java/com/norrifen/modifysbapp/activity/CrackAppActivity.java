/*
 * Lists apps for the "可破解应用" screen. loadApps posts the value from AppReporter together with the
 * app version and channel id, and parseApps turns the response's "data" array into AppInfo rows
 * for a new CrackAppAdapter. An empty response or an "error" of "1" shows the empty state, parse
 * failures show a server error, and the reload button repeats the request.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.applist.AppReporter;
import com.norrifen.modifysbapp.applist.CrackAppAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可破解应用
 * 
 */
public class CrackAppActivity extends BannerBaseActivity implements
		LoadDataErrorLayout.ReloadListener {

	private ListView listView;
	private CrackAppAdapter adapter;
	private LoadDataErrorLayout loadErrorLayout;
	/**
	 * Replaced wholesale on each successful parse rather than appended to.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.crack_listview_pager);
		setTitleText("可破解应用");
		findViews();
		loadApps();
	}

	private void loadApps() {
		String param = AppReporter.installedNamesJson(this);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("param", param);
		args.put("version", AppConstants.appVersion);
		args.put("qudao", AppConstants.channelId);
		HttpUtils.post(AppConstants.canCrackPath, args,
				new LoadErrorCallback<String>(this, loadErrorLayout) {
					@Override
					public void onSuccess(String result) {
						try {
							parseApps(result);
						} catch (Exception e) {
							// parseApps already handles its own failures, so this catch only keeps
							// anything else from escaping the callback.
							return;
						}

					}
				});
	}

	private void parseApps(String jsonStr) {
		try {
			if (ValidationUtils.isEmptyValue(jsonStr)) {
				loadErrorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
				return;
			}
			JSONObject jo = JSONObject.parseObject(jsonStr);
			// Compared as a string, so only "1" means empty; any other value, or a missing key,
			// goes on to parse "data".
			if ("1".equals(jo.getString("error"))) {
				loadErrorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
				return;
			}
			loadErrorLayout.hideError();
			String jsonArr = jo.getString("data");
			apps = JSONArray.parseArray(jsonArr, AppInfo.class);

			// A fresh adapter on every load, so a reload replaces the rows instead of adding to
			// them.
			adapter = new CrackAppAdapter(getApplicationContext(), listView,
					loadErrorLayout, apps, this);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
		}
	}

	private void findViews() {
		listView = ViewUtil.findActivityView(this, R.id.pull_refresh_list);
		listView.setDividerHeight(1);
		loadErrorLayout = ViewUtil.findActivityView(this,
				R.id.load_data_error_layout);
		loadErrorLayout.setReLoadBtnListener(this);
	}

	@Override
	public void onResume() {
		// Redraws the rows from the current adapter data before super.onResume.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReload() {
		loadApps();
	}

}
