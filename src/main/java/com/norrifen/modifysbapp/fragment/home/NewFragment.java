/*
 * Shows a paged list of apps from the latest-list endpoint, with three randomly chosen ads from a
 * separate ad service placed at the top of the first page. onActivityCreated starts the ad request
 * and binds the list and error views; the first time the fragment becomes visible, loadData
 * fetches page 1. Each reply is parsed, input times repeated from the entry before are blanked,
 * and the rows are appended to items. Page 1 creates the adapter, and later pages are deduplicated
 * and pushed into it. Load-more is throttled to one request per second, and reload starts again
 * from page 1.
 */
package com.norrifen.modifysbapp.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter2;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选列表页面
 */

public class NewFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
	private View rootView;
	private RefreshListview listView;
	private LoadDataErrorLayout errorLayout;
	/**
	 * Next page to request; set to 2 after the first success and incremented after each later one.
	 */
	int page = 1;
	List<AppInfo> newItems = new ArrayList<>();
	List<AppInfo> items = new ArrayList<>();

	GameListAdapter2 adapter;

	/**
	 * Input time of the last row shown, carried across pages so repeats at a page boundary are
	 * blanked too.
	 */
	private String lastInputTime = "";
	private boolean firstLoad = true;
	long lastLoadTime = 0;
	boolean needLoad = true;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.homef_selectf_layout, null);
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

		try {
			// loadAds returns the field's current value, so a result the callback has already
			// stored is kept, and one that arrives later is written straight into the field.
			ads = loadAds();
		} catch (Exception e) {
		}
		initViews();
	}


	/**
	 * Null until the ad callback runs; in that case ads.isEmpty() in loadData throws inside its
	 * own try, and page 1 is shown without ads.
	 */
	List<AppInfo> ads;

	private List<AppInfo> loadAds() {
		WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONArray array = new JSONArray(result);
					ads = parseAds(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
			}

			private List<AppInfo> parseAds(JSONArray array) throws JSONException {
				// The field is replaced at the start, so if a later entry lacks a key the
				// JSONException leaves the field holding the entries parsed so far.
				ads = new ArrayList<AppInfo>();
				// The loop starts at index 1, so the first array entry never becomes an item; each
				// entry is itself a JSON string parsed into an object.
				for (int i = 1; i < array.length(); i++) {
					JSONObject o = new JSONObject(array.getString(i));
					AppInfo adData = new AppInfo();
					adData.setIcon(o.getString("icon"));
					adData.setPojie("0");
					adData.setDownUrl(o.getString("url"));
					adData.setDownSize(o.getString("downloadCount"));
					String size = formatFileSize(o.getString("FileSize"));
					adData.setShowFileSize(size);
					adData.setTitle(o.getString("title"));
					adData.setBriefContent(o.getString("description"));
					adData.setAppID(o.getString("id"));
					adData.setIntro(o.getString("description"));
					adData.setImg(o.getString("img"));
					adData.setModelid("12"); // 12 为ad
					adData.setApkid("wandou");
					adData.setAd(o.getString("wdj_ad"));
					adData.setPackName(o.getString("packageName"));
					// An empty md5 value is replaced by a fixed fallback value.
					if (ValidationUtils.isEmptyValue(o.getString("md5"))) {
						adData.setMd5Wan("0096738ac3e24909aaa70f85c9b86542");
					} else {
						adData.setMd5Wan(o.getString("md5"));
					}
					adData.setDownUrl_arr("[\""
							+ WDJmanager.getInstance().getDownUrl(o.getString("url"), "0") + "\"]");
					adData.setApkid("wandou");
					try {
						String detailParam = o.getString("detailParam");
						// Keeps the text after the last "bid=" up to the next "&": "x?bid=77&k=1"
						// gives 77; with no "&" after it, substring throws and the whole value is
						// stored.
						detailParam = detailParam.substring(detailParam.lastIndexOf("bid=") + 4);
						adData.setDetailParam(detailParam.substring(0, detailParam.indexOf("&")));
					} catch (Exception e) {
						adData.setDetailParam(o.getString("detailParam"));
					}
					ads.add(adData);
				}
				return ads;
			}
		}, 0, 20);

		return ads;
	}

	private String formatFileSize(String FileSize) {
		String sizeText = "10M";
		try {
			// Bytes to whole megabytes, truncated: "5242880" gives 5M and "1048575" gives 0M; text
			// that is not an int, or is beyond int range, leaves the 10M default.
			int size = Integer.valueOf(FileSize);
			size = size / 1024 / 1024;
			sizeText = size + "M";
		} catch (Exception e) {

		}
		return sizeText;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// needLoad makes only the first visible call fetch; later pages come from onLoadMore.
		if (getUserVisibleHint() && needLoad) {
			needLoad = false;
			loadData();
		}
	}

	private void initViews() {
		// Listeners are attached once, since the root view and its children are reused.
		if (firstLoad) {
			firstLoad = false;

			listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list_selet);
			listView.setListViewListener(this);

			ListViewUtil.initListView(listView);
			errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
			errorLayout.setReLoadBtnListener(this);
		}
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<>();
		params.put("crc", PrefsUtils.getString("crc"));
		params.put("page", page);
		HttpUtil.request(AppConstants.latestPath, params, new LoadErrorCallback<String>(getActivity(), errorLayout) {
			@Override
			public void onSuccess(String result) {
				try {
					String error = JSON.parseObject(result).getString("error");
					// An error value of "0" marks success; anything else shows the server error on
					// page 1, or only ends load-more on later pages.
					if ("0".equals(error)) {
						errorLayout.dismiss();
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
								.parseObject(result);
						newItems = com.alibaba.fastjson.JSONArray.parseArray(jsonObject.getJSONArray("data")
								.toString(), AppInfo.class);
						if (page == 1) {
							try {
								if (!ads.isEmpty()) {
									if (ads.size() < 3) {
										// Fewer than three ads: page 1 is shown without ads.
									} else {
										Random random = new Random();
										List<Integer> list = new ArrayList<>();
										// Picks three distinct random indices; this loop ends
										// because there are at least three ads.
										while (list.size() < 3) {
											int r = random.nextInt(ads.size());
											if (!list.contains(r)) {
												list.add(r);
											}
										}
										for (int i = 0; i < list.size(); i++) {
											// Each ad takes the first row's input time and goes in
											// at positions 0 to 2: with picks [4, 0, 2] the page
											// begins ad4, ad0, ad2; an empty page throws here and
											// no ad is inserted.
											ads.get(list.get(i)).setInputtime(newItems.get(0).getInputtime());
											newItems.add(i, ads.get(list.get(i)));
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A row whose time equals the previous row's is blanked: times T1, T1, T2
						// become T1, empty, T2.
						for (int i = 0; i < newItems.size(); i++) {
							if (newItems.get(i).getInputtime().equals(lastInputTime)) {
								newItems.get(i).setInputtime("");
							} else {
								lastInputTime = newItems.get(i).getInputtime();
							}
						}
						items.addAll(newItems);
						if (page == 1) {
							adapter = new GameListAdapter2(getActivity(), listView, items, getActivity());
							listView.setAdapter(adapter);
							page = 2;
						} else {
							listView.stopLoadMore();
							// Later pages are deduplicated across the whole list before the
							// adapter is given it again.
							AppListUtils.removeDuplicates(items);
							adapter.updateData(items);
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							page += 1;
						}
					} else {
						if (page == 1) {
							errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
						} else {
							listView.stopLoadMore();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		long now = System.currentTimeMillis();
		// Requests are at least one second apart: calls at 0, 500 and 1200 ms after a load fetch
		// only at 0 and 1200, since lastLoadTime moves only when a request is sent.
		if (now - lastLoadTime > 1000) {
			loadData();
			lastLoadTime = now;
		}
	}

	@Override
	public void onReload() {
		// Resetting page, items and lastInputTime makes the next reply rebuild the list from page
		// 1 with a new adapter and a new ad pick.
		page = 1;
		items.clear();
		lastInputTime = "";
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

	@Override
	public void onResume() {
		// Redraws the rows on return, since item state shown by the adapter may have changed while
		// the fragment was paused.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();

	}

}
