/*
 * Paged news list for the app id passed in the intent. loadFirstPage requests page one, parses the
 * data array into NewsItemBean objects and installs a new InformationAdapter. It shows the error
 * layout when the reply's error field is not "0" or parsing fails. loadNextPage requests the
 * current page and appends the result to that adapter. Pull-to-refresh and the error layout's
 * reload button both reset page to 1 and reload, while load-more fetches the next page. A reply
 * with fewer than 10 items is treated as the last page.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.InformationAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.NewsItemBean;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯列表页
 * 
 */
public class InformationAllActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener,RefreshListview.RefreshListener{

	private RefreshListview listView;
	private LoadDataErrorLayout errorLayout;
	/**
	 * Next page to request: 1 for a first load, set to 2 after any first-page response, and
	 * advanced by loadNextPage after each successful append.
	 */
	int page = 1;
	String appId;
	boolean isLoading;
	List<NewsItemBean> newsList;
	InformationAdapter newsAdapter;
	/**
	 * Scratch state of parseNews; each call builds a new parsedNews list, so a list already
	 * returned is not changed by later calls.
	 */
	NewsItemBean newsItem;
	JSONObject newsJson;
	List<NewsItemBean> parsedNews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentLayout(R.layout.homef_selectf_layout);
		setTitleText("相关资讯");
		this.appId = getIntent().getStringExtra("appId");
		initViews();
	}

	private void initViews() {
		
		listView = (RefreshListview) ViewUtil.findActivityView(this,
											R.id.pull_refresh_list_selet);
		listView.setListViewListener(this);
		
		ListViewUtil.setup(listView); 
		errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this,
				R.id.load_data_error_layout);
		errorLayout.setReLoadBtnListener(this);
		loadFirstPage();
		
	}

	private void loadFirstPage() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", appId);
		params.put("page", page);
		HttpUtil.request(AppConstants.newsPath, params,
				new LoadErrorCallback<String>(this, errorLayout) {
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String json) {
						// An empty reply leaves the list and error layout as they were, but page
						// still becomes 2.
						if (ValidationUtils.isNotEmptyValue(json)) {
							try {
								JSONObject jsonObject = JSONObject
										.parseObject(json);
						
								if ("0".equals(jsonObject.getString("error"))) {
									newsList = parseNews(jsonObject);
									errorLayout.hide();
									// A new adapter replaces the old list, so a refresh shows
									// fresh items instead of appending duplicates.
									newsAdapter = new InformationAdapter(
											InformationAllActivity.this,
											newsList, listView);
									listView.setAdapter(newsAdapter);
									// A reply of 7 items shows the no-more footer; exactly 10
									// assumes another page exists.
									if (newsList.size() < 10) {// 最后一页
										listView.getFrooterLayout().showNoMore();
									} else {
										listView.stopLoadMore();
									}
								} else {
									errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
								}
							} catch (Exception e) {
								errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
							}
						} 
						// Runs after every response, including an error reply or a failed parse,
						// so the next load-more asks for page 2.
						page=2;
					}

				});
	}
	@Override
	public void onRefresh() {
		page=1;
		loadFirstPage();
		// stopRefresh is called right after the request is issued, not from its callback.
		listView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		loadNextPage();
	}
	
	
	private void loadNextPage(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", appId);
		params.put("page", page);
		HttpUtil.request(AppConstants.newsPath, params,
				new LoadErrorCallback<String>(this, errorLayout) {
					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
					}

					@Override
					public void onFinished() {
						// Ends the footer's loading state whether the reply was used or not.
						listView.stopLoadMore();
					}

					@Override
					public void onSuccess(String json) {
						if (ValidationUtils.isNotEmptyValue(json)) {
							try {
								JSONObject jsonObject = JSONObject
										.parseObject(json);
						
								// An error reply or a parse exception is ignored here and page
								// stays unchanged, so the next load-more asks for the same page
								// again.
								if ("0".equals(jsonObject.getString("error"))) {
									newsList = parseNews(jsonObject);
									newsAdapter.appendData(newsList);
									// page advances only after a successful response: 2 becomes 3, then 4.
									page=page+1;
									if (newsList.size() < 10) {// 最后一页
										listView.getFrooterLayout().showNoMore();
									} else {
										listView.stopLoadMore();
									}
								} 
							} catch (Exception e) {
							}
						} 
					}

				});
		
	}
	
	/**
	 * Copies each listed field of every data element as a string; anything that fails here throws
	 * to the caller's catch block.
	 */
	private List<NewsItemBean> parseNews(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		parsedNews = new ArrayList<NewsItemBean>();
		for (int i = 0; i < jsonArray.size(); i++) {
			newsItem = new NewsItemBean();
			newsJson = jsonArray.getJSONObject(i);
			newsItem.setCatid(newsJson.getString("catid"));
			newsItem.setNewsid(newsJson.getString("newsid"));
			newsItem.setTitle(newsJson.getString("title"));
			newsItem.setUpdatetime(newsJson.getString("updatetime"));
			newsItem.setIcon(newsJson.getString("icon"));
			newsItem.setViews(newsJson.getString("views"));
			newsItem.setBianjipingfen(newsJson
					.getString("bianjipingfen"));
			newsItem.setBianjidianping(newsJson
					.getString("bianjidianping"));
			newsItem.setRelation_game(newsJson.getString("relation_game"));
			parsedNews.add(newsItem);
		}
		return parsedNews;
	}
	@Override
	public void onReload() {
		page = 1;
		loadFirstPage();
	}

	@Override
	protected void onResume() {
		// Redraws the rows already shown when the user returns to this screen.
		if(newsAdapter != null) newsAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
}
