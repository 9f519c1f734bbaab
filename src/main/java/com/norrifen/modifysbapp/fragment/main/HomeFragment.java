/*
 * Shows the home screen: a four-tab pager and a search bar whose text rotates through hot keywords
 * fetched from the server. When the activity is created, the fragment finds its views, sizes the
 * pager after the first layout pass and builds the tabs, then requests the keywords on first load.
 * A Timer then hands one keyword every six seconds through the Handler to the UI thread, which
 * writes it into the search bar. Clicking the bar opens the search screen with the keyword last
 * sent. Destroying the fragment cancels the timer and clears pending messages.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.SearchActivity2;
import com.norrifen.modifysbapp.adapter.TopTabsAdapter;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.config.TabTags;
import com.norrifen.modifysbapp.fragment.home.CategoryFragment;
import com.norrifen.modifysbapp.fragment.home.NewFragment;
import com.norrifen.modifysbapp.fragment.home.SelectFragment;
import com.norrifen.modifysbapp.fragment.home.SubjectFragment;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.CustomViewPager;
import com.norrifen.modifysbapp.view.HomeHeadLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.TabButton;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */

public class HomeFragment extends android.support.v4.app.Fragment{
	String[] tabTitles;
	public TabHost tabHost;
	public CustomViewPager viewPager;
	private View rootView;
	protected TopTabsAdapter tabsAdapter;
	private View dividerOne;
	private ImageView dividerTwo;
	private LoadDataErrorLayout errorLayout;
	private HomeHeadLayout headLayout;

	private String[] hints;
	private int hintIndex = 0;
	private Timer timer;
	TextView searchTitle;

	private boolean firstLoad = true;

	/**
	 * Receives keyword updates from the timer thread so the TextView is only touched on the main
	 * thread; code 1 is the only message handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (!ValidationUtils.isEmpty(msg.obj)) {
						if (!ValidationUtils.isEmpty(searchTitle)) {
							searchTitle.setText("热门搜索  \"" + msg.obj + "\"");
						}
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so the same tree is returned each
		// time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_homef_layout, container, false);
		}
		// A cached view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Each call starts a new Timer whose first run is immediate, then repeats every 6000 ms.
	 */
	public void startHintRotation(final String[] titles) {
		this.hints = titles;
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The index wraps before use. With three titles the bar shows 0, 1, 2, 0, ..., and
				// hintIndex is left one past the title just sent.
				if (hintIndex >= titles.length) {
					hintIndex = 0;
				}
				HandlerUtils.sendMessage(handler, 1, titles[hintIndex]);
				hintIndex++;
			}
		};
		timer.schedule(task, 0, 6000);
	}

	@Override
	public void onDestroy() {
		// Stops the timer and drops queued messages so no keyword reaches the search bar after the
		// fragment is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Title id 1 is passed to the activity before the base call.
		getActivity().setTitle(1);
		super.onActivityCreated(savedInstanceState);
		errorLayout = ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
		viewPager = ViewUtil.findChildView(rootView, R.id.pager);
		dividerOne = ViewUtil.findChildView(rootView, R.id.line_view_one);
		dividerTwo = ViewUtil.findChildView(rootView, R.id.line_view_two);

		ViewUtil.setVisibilityAll(View.INVISIBLE, dividerTwo, dividerOne);

		headLayout = ViewUtil.findChildView(rootView, R.id.home_head_layout);
		searchTitle = (TextView)ViewUtil.findChildView(headLayout, R.id.main_title_head_searchtitle_tv);
		searchTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// hintIndex already points past the title on screen, so stepping back one
					// gives it. After the first tick hintIndex is 1, giving index 0. If no
					// keywords have loaded yet, hints is null and the exception is caught, so
					// nothing opens.
					int index = hintIndex - 1 > 0 ? hintIndex - 1 : 0;
					String hint = hints[index];
					Bundle bundle = new Bundle();
					bundle.putString("searchHintName", hint);
					AppNavigator.startActivityWithBundle(getActivity(), SearchActivity2.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Registered before the tabs are built. It only runs once the view has been laid out and
		// has a height.
		adjustPagerHeight();
		tabHost = ViewUtil.findChildView(rootView, android.R.id.tabhost);
		tabHost.setup();

		tabsAdapter = new TopTabsAdapter(this, tabHost, viewPager);
		viewPager.setAdapter(tabsAdapter);

		setupTabs();
		// firstLoad only turns false after a successful response, so the keywords are requested
		// again on each activity creation until one succeeds.
		if (firstLoad) {
			loadHints();
		}

	}

	private void loadHints() {
		Map<String, Object> params = new HashMap<>();
		HttpUtil.request(AppConstants.searchKeywordsPath, params, new LoadErrorCallback<String>(getContext(), null) {
			@Override
			public void onSuccess(String result) {
				// split takes a regex, so the pipe is escaped. The response "a|b|c" gives three
				// keywords.
				tabTitles = result.split("\\|");
				startHintRotation(tabTitles);
				firstLoad = false;
			}
		});
	}

	private void adjustPagerHeight() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call so the height is set once. Before
				// Jelly Bean, only the older method name exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// The status bar is subtracted only when the root fills the whole screen. With
				// root and screen both 1920 px, a 72 px bar and 267 px returned for 89, the pager
				// gets 1920 - 72 - 267 = 1581 px.
				int statusBar = rootView.getHeight()==VqsApp.getScreenHeight()?ViewUtil.getStatusBarHeight(getActivity()):0;
				int pagerHeight = rootView.getHeight()-statusBar- FileSizeUtils.dpToPx(getActivity(),89);
				viewPager.getLayoutParams().height = pagerHeight;
			}
		});
	}

	private void setupTabs() {
		// Both the adapter and the TabHost are cleared, so calling this again does not duplicate
		// the four tabs.
		tabsAdapter.clearTabs();
		tabHost.clearAllTabs();
		tabsAdapter.addTab(tabHost.newTabSpec(TabTags.tabOne).setIndicator(new TabButton(getActivity(), getActivity().getResources().getString(R.string.home_tab_one_text))), new CategoryFragment(), null);
		tabsAdapter.addTab(tabHost.newTabSpec(TabTags.tabTwo).setIndicator(new TabButton(getActivity(), getActivity().getResources().getString(R.string.home_tab_two_text))), new SelectFragment(), null);
		tabsAdapter.addTab(tabHost.newTabSpec(TabTags.tabThree).setIndicator(new TabButton(getActivity(), getActivity().getResources().getString(R.string.home_tab_three_text))), new NewFragment(), null);
		tabsAdapter.addTab(tabHost.newTabSpec(TabTags.tabFour).setIndicator(new TabButton(getActivity(), getActivity().getResources().getString(R.string.home_tab_four_text))), new SubjectFragment(), null);

		ViewUtil.setVisibilityAll(View.VISIBLE, dividerTwo, dividerOne);
		tabsAdapter.setIndicator(dividerTwo, true);
		// Tab indexes start at zero, so the second tab (SelectFragment) opens first.
		tabHost.setCurrentTab(1);
		errorLayout.hide();
	}
}
