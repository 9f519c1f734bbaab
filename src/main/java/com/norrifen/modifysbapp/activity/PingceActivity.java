/*
 * Lists review articles in a two-column staggered grid and loads more pages as the user scrolls to
 * the bottom. loadData fetches one page for the current page number, appends the parsed items to
 * the items list given to the adapter, and advances page only on success. A refresh clears the
 * list and restarts at page 1. The loading flag is set before each request and cleared in
 * onFinished; while it is set, scroll events do not start another request.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.WaterFallAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.NewsItemBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 娱乐评测
 * 
 *
 */
public class PingceActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener {

	LoadDataErrorLayout loadErrorLayout;
	private RecyclerView recyclerView;
	// 当前页码
	private int page = 1;
	private int screenWidth;
	// 文章列表
	private List<NewsItemBean> items = new ArrayList<NewsItemBean>();
	private WaterFallAdapter adapter;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载内容布局
		addContentLayout(R.layout.activity_pingce);
		setTitleText("娱乐评测");
		loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
		loadErrorLayout.setReLoadBtnListener(this);
		// 加载数据
		loadData(true);
		// loadData(true) above runs before the adapter is created, which is why it checks adapter
		// for null before notifying.
		recyclerView = (RecyclerView) ViewUtil.findActivityView(this, R.id.lv);

		recyclerView.setHasFixedSize(true);
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);

		// A missing spacing dimension is caught and logged, so the grid still shows, only without
		// gaps.
		try {
			// 设置Item间距
			int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
			recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// items is passed to the adapter; loadData changes that list and then calls
		// notifyDataSetChanged.
		adapter = new WaterFallAdapter(this, items, screenWidth);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new WaterFallAdapter.ItemClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onItemClick(View view, int position) {
				Bundle bundle = new Bundle();
				// position indexes the same items list the adapter shows.
				bundle.putString("newsId", items.get(position).getNewsid());
				AppNavigator.startActivityWithBundle(PingceActivity.this, InformationAvticity.class, bundle);
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@SuppressLint("NewApi")
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The top check comes first: a list too short to scroll reports that it cannot
				// scroll up, so it takes this branch and never reaches onReachBottom.
				if (!recyclerView.canScrollVertically(-1)) {
					// 顶部
					onReachTop();
				} else if (!recyclerView.canScrollVertically(1)) {
					// 底部
					onReachBottom();
				}
			}
		});
	}

	public void setupStatusBar() {
	}

	public void closeActivity() {

	}

	public void onReachTop() {
	}

	public void onReachBottom() {
		// one request at a time, so a page is not asked twice while scroll events arrive
		if (!loading) {
			loadData(false);
		}

	}

	// 加载数据
	private void loadData(final Boolean isrefresh) {
		// Clears the list and resets to page 1 before the request, so the grid stays empty until
		// the response arrives.
		if (isrefresh) {
			items.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		// Cleared only in onFinished, so it stays set until the request has ended, whether it
		// succeeded or failed.
		loading = true;
		HttpUtils.get(AppConstants.pingcePath, params, new LoadErrorCallback<String>(getApplicationContext(), loadErrorLayout) {

			@Override
			public void onFinished() {
				loading = false;
			}

			@Override
			public void onSuccess(String result) {
				// An empty body is skipped, and page does not advance below.
				boolean loaded = false;
				if (!"".equals(result)) {
					try {
						JSONObject js = JSONObject.parseObject(result);
						// error is read as a string, so both a numeric 0 and the string "0" match.
						if ("0".equals(js.getString("error"))) {
							loadErrorLayout.hide();

							// The data array is turned back into text and parsed into beans. A
							// missing array throws, the exception is caught, and page does not
							// advance.
							List<NewsItemBean> datas = JSONObject.parseArray(js.getJSONArray("data").toString(), NewsItemBean.class);
							items.addAll(datas);
							adapter.notifyDataSetChanged();
							loaded = true;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// page advances only when the data was loaded, so a failed page is asked again.
				// Example: 1 becomes 2, then 2 becomes 3. The page == 1 branch
				// gives the same result as page++.
				if (loaded) {
					if (page == 1) {
						page = 2;
					} else {
						page++;
					}
				}

			}
		});

	}

	/**
	 * 
	 * 
	 * RecyclerView的间隔
	 * 
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpaceItemDecoration(int space) {
			this.spacing = space;
		}

		/**
		 * Every item gets spacing on its left and right; every item except adapter position 0 also
		 * gets it on top. Example with spacing 8: item 0 gets left 8, right 8, top 0, and item 3
		 * gets 8 on all three sides.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.getChildPosition(view) != 0)
				outRect.top = spacing;
			outRect.right = spacing;
			outRect.left = spacing;
		}

	}

	@Override
	public void onReload() {
		// The error layout's reload restarts from page 1 with an empty list.
		loadData(true);
	}
}
