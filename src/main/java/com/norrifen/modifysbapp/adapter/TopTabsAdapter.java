/*
 * Keeps a TabHost strip, a CustomViewPager of child fragments and an optional sliding indicator
 * image in step. Pages come from TabEntry records that addTab appends in the same order as the
 * TabHost tabs, so a tab's index is its page index. A page swipe calls selectTab, which makes the
 * tab current, centres it in the scrolling strip and animates the indicator. TabHost then calls
 * onTabChanged, which moves the pager only if it shows another page, so the two listeners do not
 * call each other in a loop.
 */
package com.norrifen.modifysbapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.model.TabEntry;
import com.norrifen.modifysbapp.factory.EmptyTabFactory;
import com.norrifen.modifysbapp.util.ViewAnimUtils;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.view.CustomViewPager;

import java.util.ArrayList;

public class TopTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener{

	private TabHost tabHost;
	private CustomViewPager viewPager;
	private Context context;
	private HorizontalScrollView tabScroll;
	private ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();
	private ImageView slideIndicator;
	
	/**
	 * Indicator geometry in pixels, set by resetIndicator: tabWidth is the width of one tab slot,
	 * and indicatorOffset is the matrix shift that centres the indicator image inside the first
	 * slot.
	 */
	private int tabWidth;
	private int indicatorWidth;
	private int indicatorOffset;
	
	/**
	 * Indicator animation state: lastPosition is the previously selected index, lastOffset is
	 * where the last animation ended, and targetOffset is the translation for the current tab;
	 * lastOffset 0 means no move has happened yet.
	 */
	private int lastPosition;
	private int lastOffset=0;
	private int targetOffset=0;

	/**
	 * Builds the pages with the host fragment's child fragment manager, so they live inside that
	 * fragment. It sets itself as both the pager's adapter and the TabHost's change listener. Only
	 * onPageSelected acts; the scroll callbacks are empty.
	 */
	public TopTabsAdapter(Fragment curent,TabHost host,CustomViewPager pager){
		super(curent.getChildFragmentManager());
		context = curent.getActivity();
		tabHost = host;
		viewPager = pager;
		viewPager.setOffscreenPageLimit(0);
		tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
		
	/**
	 * Stores the indicator and sizes it at once, so call this after the tabs are added: with
	 * isSameWidth, resetIndicator divides the screen width by the tab count.
	 */
	public void setIndicator(ImageView imageView,boolean isSameWidth){
		slideIndicator = imageView;
		resetIndicator(isSameWidth);
	}
	
	public void setIndicator(ImageView imageView) {
		slideIndicator = imageView;
		resetIndicator(true);
	}
	
	private void initIndicator() {
		
		tabWidth = VqsApp.getScreenWidth()/2 - ScreenUtil.dip2px(context, 35.6f)*2;
		indicatorWidth = BitmapFactory.decodeResource(context.getResources(),R.drawable.main_slide_line).getWidth();
		indicatorOffset = (tabWidth-indicatorWidth);
		Matrix matrix = new Matrix();
		matrix.postTranslate(indicatorOffset, 1);
		slideIndicator.setImageMatrix(matrix);
	}
	
	/**
	 * Sets tabWidth to the screen width split over the tab count (at most 10 slots) or to a fixed
	 * 80 dp, then centres the image in one slot. Example: a 1080 px screen, 4 tabs and a 60 px
	 * image give tabWidth 270 and indicatorOffset (270-60)/2 = 105. With isSameWidth and no tabs
	 * yet, this divides by zero.
	 */
	public void resetIndicator(boolean isSameWidth) {
		if (isSameWidth) {
			tabWidth = VqsApp.getScreenWidth() / (getCount() > 10 ? 10 : getCount());
		} else {
			tabWidth = ScreenUtil.dpToPx(context, 80);
		}
		indicatorWidth = BitmapFactory.decodeResource(context.getResources(),R.drawable.main_slide_line).getWidth();
		indicatorOffset = (tabWidth - indicatorWidth)/2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(indicatorOffset, 1);
		slideIndicator.setImageMatrix(matrix);
	}
	
	public void setTabScroll(HorizontalScrollView hScrollView) {
		this.tabScroll = hScrollView;
	}
	
	/**
	 * Runs on each page selection. It centres the tab in the strip, either now or after the
	 * strip's first layout, and slides the indicator to the slot at position.
	 */
	public void selectTab(int position) {
		// The tab is made current first, so the strip below centres the new tab, not the old one.
		tabHost.setCurrentTab(position);
		if (null != tabScroll) {
			int screenWidth = tabScroll.getWidth();
			// A width of 0 means the strip has not been laid out yet. The listener waits for the
			// first layout pass, removes itself so it runs once, and then centres using the
			// measured width. API levels below 16 only have the older name of the removal method.
			if (screenWidth == 0) {
				ViewTreeObserver vto = tabScroll.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < 16) {
							tabScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							tabScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						int viewWidth = tabScroll.getWidth();
						scrollToTab(viewWidth);
					}
				});
			} else {
				scrollToTab(screenWidth);
			}
		}

		if (null != slideIndicator) {
			//位置变化时更新目标偏移量
			if(position>lastPosition&&getCount()>position||position<lastPosition&&position>=0){
				if(lastOffset==0){
					lastOffset=indicatorOffset;
				}
				targetOffset=tabWidth*position;
			}
			ViewAnimUtils.translateWithFill(slideIndicator, 300, 0, true, lastOffset, targetOffset, 0,0);
			//保存上次偏移量
			lastOffset = targetOffset;
		}
		// Saved even when there is no indicator, so the next selection compares against it.
		this.lastPosition = position;
	}
	
	/**
	 * Places the current tab's centre at the middle of the given width: left 500, tab width 200
	 * and strip width 1080 give 500 - 540 + 100 = 60; the vertical scroll is kept.
	 */
	private void scrollToTab(int screenWidth) {
		int left = tabHost.getCurrentTabView().getLeft();
		int currentWidth = tabHost.getCurrentTabView().getWidth();
		int scrollX = left - screenWidth / 2 + currentWidth / 2;
		tabScroll.smoothScrollTo(scrollX, tabScroll.getScrollY());
	}
	
	/**
	 * The TabHost gets empty content, because the pager shows the pages. The page record is
	 * appended together with the tab, so list index and tab index stay equal, and
	 * notifyDataSetChanged lets the pager pick up the new page.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Fragment fragment, Bundle bundle) {
		tabSpec.setContent(new EmptyTabFactory(context));
		String tag = tabSpec.getTag();
		TabEntry info = new TabEntry(tag, fragment, bundle);
		tabHost.addTab(tabSpec);
		tabs.add(info);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's title read as a decimal integer, so titles must be numeric.
		return Integer.parseInt(tabs.get(position).getTitle());
	}
	
	public TabEntry getTabInfo(int position) {
		return tabs.get(position);
	}
	
	@Override
	public Fragment getItem(int position) {
		// Returns null for a position past the end of the list.
		return tabs.size()>position ? tabs.get(position).getFragment() : null;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab tags must be decimal page indexes. setCurrentItem is skipped when the pager already
		// shows that page, which ends the round trip started by selectTab.
		int curentItem = Integer.parseInt(tabId);
		notifyDataSetChanged();
		if(curentItem != viewPager.getCurrentItem()){
			viewPager.setCurrentItem(curentItem);
		}
		
	}
	
	/**
	 * Empties only the page list; tabs already added to the TabHost stay.
	 */
	public void clearTabs() {
		tabs.clear();
		notifyDataSetChanged();
	}
}
