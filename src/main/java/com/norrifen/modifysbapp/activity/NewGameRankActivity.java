/*
 * Shows a paged, pull-to-refresh list of new games below a header with a banner image and a brief
 * text, all fetched from one server endpoint. loadData posts the stored crc and the current page
 * number; its callback parses the JSON reply. On page 1 it fills the header and builds a fresh
 * adapter, and on later pages it appends. The page field is the shared cursor: refresh and reload
 * reset it to 1, a successful page 1 sets it to 2, and each later page adds one. Refresh and
 * load-more requests are throttled to one per second through lastRequestTime.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class NewGameRankActivity extends BannerBaseActivity implements
		LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

	private RefreshListview listView;
	private LoadDataErrorLayout errorLayout;
	/**
	 * Set to true when parsing or applying a reply throws.
	 */
	boolean loadFailed;

	// head view
	private View headerView;
	ImageView bannerImage;
	TextView titleView;
	TextView subtitleView;

	/**
	 * Header data taken from each successful reply; only a page-1 reply puts them on screen.
	 */
	private String bannerUrl;
	private String briefText;

	TextView footerHintText;

	/**
	 * Replaced on every successful page-1 load; later pages call addData on it.
	 */
	GameListAdapter4 adapter;
	List<AppInfo> gameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.homef_selectf_layout);
		setTitleText("新游榜");

		initViews();
	}

	private void initViews() {

		headerView = ViewUtil.inflateLayout(this, R.layout.abnorm_head_pager);
		bannerImage = ViewUtil.findChildView(headerView, R.id.home_ad_gallery);
		titleView = ViewUtil.findChildView(headerView, R.id.text_title);

		listView = (RefreshListview) ViewUtil.findActivityView(this,
				R.id.pull_refresh_list_selet);
		listView.setListViewListener(this);
		// The header is added here, before any adapter is set in the loadData callback.
		listView.addHeaderView(headerView);

		footerHintText = ViewUtil.findChildView(listView.getFrooterLayout(),
				R.id.footer_hint_text);
		// 0xFFFFFFFF is opaque white in ARGB.
		footerHintText.setTextColor(0xFFFFFFFF);

		ListViewUtil.styleListView(listView);

		errorLayout = ViewUtil.findActivityView(this,
				R.id.load_data_error_layout);
		errorLayout.setReLoadBtnListener(this);

		loadData();
	}

	/**
	 * Next page to request; a value of 1 means the next good reply replaces the list and header.
	 */
	int page = 1;

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// crc is read from preferences on every request, so a changed value applies from the next
		// page on.
		params.put("crc", PrefsUtils.getString("crc"));
		params.put("page", page);

		HttpUtil.request(AppConstants.newGamePath, params,
				new LoadErrorCallback<String>(this, null) {
					@Override
					public void onSuccess(String dataStr) {
						// Any reply that reaches onSuccess hides the error layout first, even one
						// whose error field is not "0"; such a reply changes nothing else and
						// leaves page unchanged.
						errorLayout.hide();
						try {
							JSONObject dataObj = JSON.parseObject(dataStr);
							// Only an error field equal to the string "0" counts as success; a
							// missing field gives null and is skipped.
							if ("0".equals(dataObj.getString("error"))) {

								List<AppInfo> templist = JSONArray.parseArray(
										dataObj.getString("data"), AppInfo.class);
								bannerUrl = dataObj.getString("hengtu");
								briefText = dataObj.getString("brief");
								if(page == 1){// 第一页
									titleView.setText(briefText);
									Glide.with(x.app()).load(bannerUrl).asBitmap()
											.placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
											.into(bannerImage);
									adapter = new GameListAdapter4(NewGameRankActivity.this,templist,listView,NewGameRankActivity.this);
									listView.setAdapter(adapter);
									ViewUtil.setVisibility(View.VISIBLE, listView);
										// Page 1 is shown, so the next load-more asks for page 2.
										page = 2;
								} else {// 分页加载
									adapter.addData(templist);
									page++;
									// A page shorter than 10 items is taken as the last one: 7
									// items shows the no-more footer, while 10 items only ends the
									// spinner so more can load.
									if(templist.size()<10)
										listView.getFrooterLayout().showNoMore();
									else
										listView.stopLoadMore();
								}
							}
						} catch (Throwable ex) {
							loadFailed = true;
							// A failure on the first page replaces the screen with the
							// server-error view. A failure on a later page only ends the load-more
							// spinner and keeps page as it was, so the same page is asked for next
							// time.
							if (page == 1)
								errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
							else
								listView.stopLoadMore();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// Redraws the rows on return to this screen; before the first successful load there is no
		// adapter to notify.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Message what 4 replaces the list with a new adapter over msg.obj. What 0 appends msg.obj and
	 * applies the same 10-item end rule as loadData. Exceptions are printed and swallowed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
					case 4:
						gameList = (List<AppInfo>) msg.obj;
						adapter = new GameListAdapter4(NewGameRankActivity.this, gameList,
								listView, NewGameRankActivity.this);
						listView.setAdapter(adapter);
						ViewUtil.setVisibility(View.VISIBLE, listView);
						break;

					case 0:
						adapter.addData((List<AppInfo>) msg.obj);
						if (((List<AppInfo>) msg.obj).size() < 10) {
							listView.getFrooterLayout().showNoMore();
						} else {
							listView.stopLoadMore();
						}
						break;

					default:
						break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Time in ms of the last accepted refresh or load-more; the start value of 0 lets the first
	 * one through.
	 */
	private long lastRequestTime = 0l;

	@Override
	public void onRefresh() {
		// Calls within 1000 ms of the last accepted one are dropped; for example, a refresh 600 ms
		// after a load-more does nothing.
		if (System.currentTimeMillis() - lastRequestTime > 1000) {
			page = 1;
			this.loadData();
			lastRequestTime = System.currentTimeMillis();
			// The refresh indicator stops right after the request is sent, not when the reply
			// arrives.
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (System.currentTimeMillis() - lastRequestTime > 1000) {
			// page is not changed here; a successful earlier load has already advanced it.
			this.loadData();
			lastRequestTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onReload() {
		// Reload is not throttled and always restarts from page 1.
		page = 1;
		this.loadData();
	}
}
