/*
 * Shows category tabs for one of two listing kinds, chosen by the type extra: "2" uses the BT
 * items path and tag ids, and "4" uses the query path and category types. onCreate binds views,
 * then loadCategories fetches page 1. On success the parsed list replaces categories, and loadData
 * prepends a 全部 entry, builds one PojieCatContentFragment and one title per entry, and hooks the
 * pager to the tab layout. Failures show the server error layout, whose reload button calls
 * loadCategories again.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionData;
import com.norrifen.modifysbapp.fragment.main.PojieCatContentFragment;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 破解相关的<br/>
 * 包含破解，事实讲座
 * 
 *
 */
public class PojieContentActivity extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {
	private HeadTabLayout tabLayout;
	private ViewPager viewPager;
	private PositionData tabBean;
	private RelativeLayout backLayout;
	private TextView backText;
	private MyFragmentPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments;
	private String subtitle;
	private String title;
	private String type;
	private String listUrl;
	private LoadDataErrorLayout errorLayout;
	List<AppInfo3> categories = new ArrayList<AppInfo3>();
	private List<String> titles = new ArrayList<String>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_content);
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");

		// Only types "2" and "4" set listUrl; any other type leaves it null and gets no fragments
		// in loadData.
		if ("2".equals(type)) {
			listUrl = AppConstants.crackBtItemsPath;
		} else if ("4".equals(type)) {
			listUrl = AppConstants.crackItemsQueryPath;
		}
		initViews();

		loadCategories();
	}

	@Override
	public void initViews() {
		tabLayout = (HeadTabLayout) findViewById(R.id.cat_content_tablayout);
		viewPager = (ViewPager) findViewById(R.id.cat_content_viewpager);
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
		backLayout.setOnClickListener(this);
		backText = (TextView) findViewById(R.id.title_layout_backtv);
		errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
		errorLayout.setReLoadBtnListener(this);
		// An empty or missing title leaves the layout's default back text.
		if (ValidationUtils.isNotEmptyValue(title)) {
			backText.setText(title);
		}
	}

	/**
	 * Expects categories to hold the freshly parsed list: it inserts a 全部 entry built with "0" at
	 * index 0, then adds one fragment and one title per entry, so the two lists line up by index
	 * with the tabs.
	 */
	@Override
	public void loadData() {
		// 在索引第一条添加“全部”选项
		categories.add(0, new AppInfo3("全部", "0"));

		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < categories.size(); i++) {
				// Type "4" builds each fragment from the category type with the label pojie; type
				// "2" builds it from the tag id with the label bt.
				if ("4".equals(type)) {
					fragments.add(PojieCatContentFragment.newInstance(categories.get(i).getType(), "pojie"));
				} else if ("2".equals(type)) {
					fragments.add(PojieCatContentFragment.newInstance(categories.get(i).getTag_id(), "bt"));
				}

			titles.add(categories.get(i).getName());

		}

		// 预加载所有页
		viewPager.setOffscreenPageLimit(categories.size());
		// Fragments and titles are passed as parallel lists, so index i of each belongs to tab i.
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);
		// 默认为第一页
		viewPager.setCurrentItem(0);
	}

	/**
	 * 加载分类数据
	 */
	private void loadCategories() {

		Map<String, Object> maps = new HashMap<>();
		// Categories come from the list path itself, called with type or tag_id 0 and page 1; they
		// are read from the category_item or bt_items field of the response.
		if ("4".equals(type)) {
			maps.put("type", 0);
		}
		if ("2".equals(type)) {
			maps.put("tag_id", 0);
		}

		maps.put("page", 1);
		HttpUtils.get(listUrl, maps, new BaseCallback<String>() {
			// Holds the raw category array text, picked out by type, before it is parsed.
			private String itemsJson;

			@Override
			public void onSuccess(String result) {
				JSONObject js = JSON.parseObject(result);
				// getIntValue gives 0 when the error field is missing, so a JSON body without that
				// field counts as success.
				if (js.getIntValue("error") == 0) {
					errorLayout.hide();
					if ("4".equals(type)) {
						itemsJson = js.getString("category_item");
					} else if ("2".equals(type)) {
						itemsJson = js.getString("bt_items");
					}
					try {
						// If parsing fails, categories keeps its earlier contents and loadData
						// still runs with them.
						categories = JSON.parseArray(itemsJson, AppInfo3.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadData();
				} else {
					errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Transport failures show the same server error layout, and its reload button
				// retries loadCategories.
				errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The only click handled is the back area, which closes the activity.
		switch (v.getId()) {
		case R.id.title_layout_back:
			finish();
			break;
		}

	}

	@Override
	public void onReload() {
		loadCategories();
	}

}
