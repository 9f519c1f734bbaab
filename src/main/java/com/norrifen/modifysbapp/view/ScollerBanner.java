/*
 * Shows a list of AppInfo3 thumbnails as a looping, auto-advancing ViewPager, with a row of
 * indicator dots laid over its bottom edge. The adapter adds two pages, a copy of the last banner
 * before the first and a copy of the first after the last. When scrolling settles on a copy, the
 * page change listener jumps without animation to the matching real page, and toRealPosition maps
 * pages back to list indexes for the dots, clicks and image loading. A static Handler advances the
 * pager on a timer and reposts itself, and touches pause and resume it. The constructor builds the
 * views; setData must be called before anything shows.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo3;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScollerBanner extends RelativeLayout {
	
	public static final int ALIGN_CENTER = 0;

	public static final int ALIGN_LEFT = 1;

	public static final int ALIGN_RIGHT = 2;

	private static final int NO_RESOURCE = -1;
	
	private static final int WRAP_CONTENT_WIDTH=LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private static final int WRAP_CONTENT_HEIGHT=LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private static final int MSG_AUTO_SCROLL = 1000;

	/**
	 * currentPosition and autoScrollHandler belong to each banner instance.
	 */
	private int currentPosition;
	
	private Handler autoScrollHandler;
	
	/**
	 * Static, so this one delay in milliseconds is shared by every banner instance; 5000 means one
	 * page turn every five seconds.
	 */
	private static int scrollInterval = 5000;
	
	private OnItemClickListener onItemClickListener;
	
	private ViewPager viewPager;
	
	/**
	 * True for lists of zero or one entry: the adapter then has a single page, and no dots or auto
	 * scroll are set up.
	 */
	private boolean singleItem = false;

	private Drawable background;
	
	private List<AppInfo3> banners;
	
	private boolean autoScrollEnabled = true;
	
	/**
	 * Guards startAutoScroll so that only one delayed scroll message is queued at a time.
	 */
	private boolean autoScrolling = false;
	
	private int pointsPosition = 0;
	
	/**
	 * Image for each dot; selectPoint shows the current dot through its enabled state.
	 */
	private int pointResId = R.drawable.selector_point_sl;
	
	private boolean pointsVisible = true;
	
	private RelativeLayout.LayoutParams pointsParams;
	
	private LinearLayout pointsLayout;
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {
			// Example with 3 banners: the count is 5, page 0 copies banner 2 and page 4 copies
			// banner 0. Settling on 0 jumps to page 3 and settling on 4 jumps to page 1, so
			// swiping can go on in both directions.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int currentItem = viewPager.getCurrentItem();
				int totalCount = viewPager.getAdapter().getCount() - 2;
				if (currentItem == 0) {
					viewPager.setCurrentItem(totalCount, false);
				} else if (currentItem == totalCount + 1) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The modulo keeps the position inside the page range, so the auto-scroll
			// handler continues from the page the user swiped to.
			currentPosition = position % (banners.size() + 2);
			// Maps the page to a dot index, e.g. page 4 of 3 banners gives dot 0.
			selectPoint(toRealPosition(currentPosition));
		}};
	
	public ScollerBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}
	
	public ScollerBanner(Context context) {
		this(context, null);
	}
	
	public ScollerBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);
		pointsVisible = typedArray.getBoolean(R.styleable.Banner_banner_points_visible, true);
		pointsPosition = typedArray.getInt(R.styleable.Banner_banner_points_position, ALIGN_CENTER);
		background=typedArray.getDrawable(R.styleable.Banner_banner_points_background);
		typedArray.recycle();
		// Runs after the attributes are read because it uses pointsVisible, pointsPosition and
		// background.
		setLayout(context);
	}
	
	private void setLayout(Context context){
		setOverScrollMode(OVER_SCROLL_NEVER);
		
		if(background==null){
			// Fallback strip background when the attribute is missing; the 00 alpha makes it fully
			// transparent.
			background=new ColorDrawable(Color.parseColor("#00aaaaaa"));
		}
		
		viewPager=new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The handler holds the pager only through a WeakReference.
		autoScrollHandler = new AutoScrollHandler(viewPager);
		
		RelativeLayout relativeLayout=new RelativeLayout(context);
		// setBackground needs API 16; older releases use the deprecated setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			relativeLayout.setBackground(background);
		} else {
			relativeLayout.setBackgroundDrawable(background);
		}
		// A 10 px padding above and below the dots. Being added after the pager and aligned to the
		// bottom, the strip is drawn over the pager's lower edge.
		relativeLayout.setPadding(0, 10, 0, 10);
		LayoutParams keyParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		keyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(relativeLayout, keyParams);
		
		pointsLayout=new LinearLayout(context);
		pointsLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointsParams=new LayoutParams(WRAP_CONTENT_HEIGHT,WRAP_CONTENT_WIDTH);
		relativeLayout.addView(pointsLayout, pointsParams);
		if(pointsLayout!=null){
			if(pointsVisible){
				pointsLayout.setVisibility(View.VISIBLE);
			}else{
				pointsLayout.setVisibility(View.GONE);
			}
		}
		// The rules go on the same params object the dot row already holds, so they still apply at
		// the first layout.
		if(pointsPosition == ALIGN_CENTER) {
			pointsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if(pointsPosition == ALIGN_LEFT) {
			pointsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if(pointsPosition == ALIGN_RIGHT) {
			pointsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
			
	}
	
	/**
	 * bannerList must not be null. Each call builds a new adapter and dot row and restarts from
	 * the first banner.
	 */
	public void setData(List<AppInfo3> bannerList){
		this.banners = bannerList;
		singleItem = banners.size() <= 1;
		setupViewPager();
	}
	
	public void setPointsIsVisible(boolean visible){
		if(pointsLayout!=null){
			if(visible){
				pointsLayout.setVisibility(View.VISIBLE);
			}else{
				pointsLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public void setPoinstPosition(int position){
		// Passing 0 removes a rule, so clearing all three first leaves only the new alignment. An
		// unknown value leaves no rule, and the row sits at the strip's left.
		pointsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		pointsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		pointsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		if(position == ALIGN_CENTER) {
			pointsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if(position == ALIGN_LEFT) {
			pointsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if(position == ALIGN_RIGHT) {
			pointsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// Reapplying the params makes the view lay itself out again with the changed rules.
		pointsLayout.setLayoutParams(pointsParams);
	}
	
	private void setupViewPager() {
		if (!singleItem) {
			createPoints();
		}
		FlyPageAdapter adapter = new FlyPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Keeps that many pages on each side of the current one alive, so most pages are not
		// rebuilt and their images not reloaded during looping.
		viewPager.setOffscreenPageLimit(banners.size());
		// Page 1 is the first real banner; page 0 is the copy of the last.
		viewPager.setCurrentItem(1, false);
		if (!singleItem)
			startAutoScroll();
	}
	
	private int toRealPosition(int position) {
		// Undoes the one-page shift of the leading copy and wraps. With 3 banners: page 1 gives 0,
		// page 4 gives 3 % 3 = 0, page 0 gives -1, and adding 3 makes it 2.
		int realPosition = (position - 1) % banners.size();
		if (realPosition < 0)
			realPosition += banners.size();
		return realPosition;
	}
	
	private void createPoints() {
		pointsLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		int count = banners.size(); 
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(params);
			imageView.setImageResource(pointResId);
			pointsLayout.addView(imageView);
		}
		// The pager starts on page 1, which is real index 0, so the first dot starts selected.
		selectPoint(0);
	}
	
	/**
	 * Turns every dot off, then only the one at index on; index must be within the dots that
	 * createPoints made.
	 */
	private void selectPoint(int index) {
		for (int i = 0; i < pointsLayout.getChildCount(); i++) {
			pointsLayout.getChildAt(i).setEnabled(false);
		}
		pointsLayout.getChildAt(index).setEnabled(true);
	}
	
	//触摸时暂停自动滚动，松开后恢复
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(autoScrollEnabled && !singleItem){
	        switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	stopAutoScroll();
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_OUTSIDE:
	        	startAutoScroll();
	            break;
	        default:
	            break;
	        }
    	}
        // The event is always passed on, so the pager still gets the swipe that paused the timer.
        return super.dispatchTouchEvent(ev);
    }
	
	public void startAutoScroll() {
		// Only queues the first message; AutoScrollHandler keeps the cycle going by reposting.
		if (autoScrollEnabled && !autoScrolling) {
			autoScrolling = true;
			autoScrollHandler.sendEmptyMessageDelayed(
					MSG_AUTO_SCROLL, scrollInterval);
		}
	}

	public void stopAutoScroll() {
		// Removing the pending message ends the cycle, because the handler reposts only when it
		// handles one.
		if (autoScrollEnabled && autoScrolling) {
			autoScrolling = false;
			autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public class FlyPageAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Two extra pages hold the wraparound copies; one page only when there is at most one
			// banner.
			return singleItem ? 1 : banners.size() + 2;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());			
			// The click reports the real list index, so both copy pages report the same index as
			// the banner they copy.
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(toRealPosition(position));
				}
			});
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);	
			try{
				// Both the Glide load and addView are skipped without a context. Any exception is
				// printed, and the ImageView is still returned to the adapter.
				if(getContext()!=null){
					Glide.with(getContext()).load(banners.get(toRealPosition(position)).getThumb())
						.asBitmap()
						.priority(Priority.HIGH)
						.dontAnimate()
						.centerCrop()
						.into(imageView);
					container.addView(imageView);					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as its key object.
			container.removeView((View) object);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
	
	/**
	 * Being static, the handler keeps no reference to the banner, and the pager is only weakly
	 * held, so pending messages do not keep either in memory.
	 */
	private static class AutoScrollHandler extends Handler {

		private final WeakReference<ViewPager> pager;

		public AutoScrollHandler(ViewPager pager) {
			this.pager = new WeakReference<ViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ViewPager viewPager = pager.get();
			// The pager advances one page, and the message reposts itself. Scrolling continues
			// until stopAutoScroll removes the pending message. Moving onto the trailing copy is
			// then corrected by the idle-state jump.
			if (viewPager != null) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
			sendEmptyMessageDelayed(MSG_AUTO_SCROLL, scrollInterval);
		}
	}

}
