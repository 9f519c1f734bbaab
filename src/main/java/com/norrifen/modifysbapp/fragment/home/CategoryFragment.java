/*
 * Builds a category screen with a tab strip over a pager of two child pages, games then software,
 * and reports page start and end to two analytics agents while the fragment is resumed. The
 * inflated root view is created once and handed back on every onCreateView, so initViews, run from
 * onActivityCreated, always looks views up in that same layout. loadCategories posts the stored
 * uid, parses the list under data.youxileixing and binds it to a new adapter on the list view.
 */
package com.norrifen.modifysbapp.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.ClassifyListAdapter;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.main.BaiduSoftFragment;
import com.norrifen.modifysbapp.fragment.main.GameFragment;
import com.norrifen.modifysbapp.model.CategoryInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类列表
 */
public class CategoryFragment extends Fragment implements View.OnClickListener, RefreshListview.RefreshListener {
	/**
	 * Kept across view recreation so the layout is inflated only once and its state survives.
	 */
	private View rootView;
	boolean firstShow = true;
	private RefreshListview listView;
	private LoadDataErrorLayout errorLayout;

	/**
	 * The success callback in loadCategories declares its own local list with this name, so the
	 * parsed list is not stored in this field.
	 */
	List<CategoryInfo> categories = new ArrayList<>();
	ClassifyListAdapter adapter;

	private HeadTabLayout tabLayout;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter pagerAdapter;
	/**
	 * Child pages in tab order; cleared before being refilled so a repeated initViews does not add
	 * the pages twice.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.homef_categoryf_layout, null, false);
		}
		// A view can have only one parent, so the reused root is detached from its previous
		// container before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so rootView is already inflated when initViews searches it.
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each start is paired with an end in onPause under the same page key.
		MobclickAgent.onPageStart("CategoryFragment");
		TCAgent.onPageStart(getActivity(), getClass().toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CategoryFragment");
		TCAgent.onPageEnd(getActivity(), getClass().toString());
	}

	private void initViews() {
		//初始化viewpager
		tabLayout = (HeadTabLayout) ViewUtil.findChildView(rootView, R.id.homef_category_tablayout);
		viewPager = (ViewPager) ViewUtil.findChildView(rootView, R.id.homef_category_viewpager);
		// Tab titles are matched to fragments by position: the first title goes with the game
		// page, the second with the software page.
		String[] categoryName = getResources().getStringArray(R.array.category_tab_names);
		//分类-游戏页面

		GameFragment gameFragment = new GameFragment();
		//分类-软件页面
		BaiduSoftFragment softFragment = new BaiduSoftFragment();

		fragments.clear();
		fragments.add(gameFragment);
		fragments.add(softFragment);
		// The child fragment manager keeps the two pages nested in this fragment's lifecycle.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, Arrays.asList(categoryName));
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);

		// Below API 19 the tab strip is pushed down by the status bar height plus 60; a status bar
		// height of 50 gives margins 26, 110, 26, 20.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ListViewUtil.getStatusBarHeight(getActivity());
			int h = statusBarHeight + 60;
			ListViewUtil.setMargins(tabLayout, 26, h, 26, 20);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first call made while visible flips the flag; later calls leave it false.
		if (getUserVisibleHint() && firstShow) {
			firstShow = false;
		}
	}

	//加载分类数据
	private void loadCategories() {
		Map<String, Object> params = new HashMap<>();
		params.put("id", PrefsUtils.getString("uid"));
		HttpUtil.request(AppConstants.categoryIndexPath, params, new LoadErrorCallback<String>(getActivity(), errorLayout) {
			@Override
			public void onSuccess(String result) {

				List<CategoryInfo> categories = new ArrayList<>();
				try {
					// Any failure while parsing, such as a missing data or youxileixing key, lands
					// in the catch, and the list keeps its previous adapter.
					errorLayout.dismiss();
					JSONObject object = JSONObject.parseObject(result);
					JSONArray jsonArray = object.getJSONObject("data").getJSONArray("youxileixing");
					categories = JSONObject.parseArray(jsonArray.toString(), CategoryInfo.class);

					showCategories(categories);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void showCategories(List<CategoryInfo> categories) {
				// Each successful reply replaces the adapter rather than updating the old one.
				adapter = new ClassifyListAdapter(getActivity(), categories);
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onRefresh() {
		// Pull to refresh is ended at once without fetching anything.
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Load more is likewise ended at once; this list has no paging.
		listView.stopLoadMore();
	}
}
