/*
 * Shows AppInfo thumbnails as a pager that advances by itself every five seconds and wraps from
 * the last page back to the first. setData stores the list, clears the old AutoScrollHandler's
 * pending message, installs a new handler and builds the adapter. The handler holds the pager only
 * weakly; it bumps currentPage, shows that page and reposts itself. onPageSelected keeps
 * currentPage in step with swipes. Once pages exist, onTouchEvent keeps the parent from taking
 * touches and consumes the events.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerViewPager extends ViewPager {
    private List<AppInfo> items;
    private PagerItemClickListener itemClickListener;
    /**
     * Current page and page count of this pager.
     */
    private int currentPage = 0, pageCount = 0;
    /**
     * Stays null until setData runs, so startAutoScroll and stopAutoScroll need setData first.
     */
    private Handler autoHandler;
    /**
     * Touch position at the last ACTION_DOWN and at the current event, compared to find a move or
     * cancel that hasn't moved.
     */
    PointF downPoint = new PointF();
    PointF movePoint = new PointF();
    private boolean autoScroll = false;
    private boolean singleItem = false;

    public interface PagerItemClickListener{
        void onItemClick(int position);
    }
    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public void setData(List<AppInfo> apps){
        // One item or none marks the pager single-item, which leaves auto-scroll off.
        if(apps.size() <= 1){
            singleItem = true;
        }
        items = apps;
        // Removes the previous handler's pending message, so two message loops don't run at once
        // after a second setData.
        if(autoHandler != null){
            autoHandler.removeMessages(1);
        }
        autoHandler = new AutoScrollHandler(this);
        pageCount = apps.size();
        initPager();
    }

    public void initPager(){
        BannerPagerAdapter adapter = new BannerPagerAdapter();
        this.setAdapter(adapter);
        this.addOnPageChangeListener(pageListener);
        // There are no extra wrap pages, so page 0 is item 0.
        this.setCurrentItem(0,false);
        if(!singleItem){
            autoScroll = true;
            startAutoScroll();
        }
    }
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Lets the next automatic step continue from the page a swipe landed on.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(state == SCROLL_STATE_IDLE){
                int currentItem = getCurrentItem();
                int count = getAdapter().getCount();
                if(currentItem == count){
                    setCurrentItem(0,false);
                }
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages there is nothing to drag, so ViewPager handles the event as usual.
        if(getChildCount() < 1){
            return super.onTouchEvent(ev);

        }else{
            movePoint.x = ev.getX();
            movePoint.y = ev.getY();
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = ev.getX();
                    downPoint.y = ev.getY();
                    // Telling the parent not to intercept keeps a scrolling container from taking
                    // over a swipe that began on the banner. The request is repeated on later
                    // actions.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // a touch that has not moved is not passed on to the pager
                    if(downPoint.x == movePoint.x && downPoint.y == movePoint.y){
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(true);

                    break;
            }
            // Returning true whatever ViewPager returned keeps this view the target for the rest
            // of the gesture.
            super.onTouchEvent(ev);
            return true;


        }

    }
    private int toRealPosition(int position){
        int realPosition;
        realPosition = (position - 1) % items.size();
        if(realPosition < 0){
            realPosition += items.size();
        }
        return realPosition;
    }
    public void startAutoScroll(){
        if(autoScroll){
            // Message 1 is the only message this handler uses, and it is the one that
            // removeMessages(1) cancels.
            autoHandler.sendEmptyMessageDelayed(1,5000);
        }
    }
    public void stopAutoScroll(){
        autoHandler.removeMessages(1);
    }
    public void setOnItemClickListener(PagerItemClickListener listener){
        itemClickListener = listener;
    }
    /**
     * Holds the pager through a weak reference.
     */
    private static class AutoScrollHandler extends Handler{
        /**
         * A weak reference lets a discarded pager be collected while a message is still queued. A
         * cleared reference ends the loop because nothing is reposted.
         */
        private final WeakReference<BannerViewPager> pagerRef;

        public AutoScrollHandler(BannerViewPager pager){
            pagerRef = new WeakReference<BannerViewPager>(pager);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerViewPager pager = pagerRef.get();
            if(pager == null){
                return;
            }
            // Example with 3 items: from page 2 the counter becomes 3, which equals pageCount, so
            // it resets to 0 and the pager scrolls back to the first page.
            pager.currentPage++;
            // At pageCount the counter wraps back to page 0.
            if(pager.currentPage >= pager.pageCount){
                pager.currentPage = 0;
                pager.setCurrentItem(pager.currentPage);
            }else{
               pager.setCurrentItem(pager.currentPage);
            }
            // Reposting keeps the loop going until stopAutoScroll or setData removes message 1.
            sendEmptyMessageDelayed(1,5000);

        }
    }

    private class BannerPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // Adapter positions equal list indices here, so the raw position is
                        // reported.
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getContext())
                    .load(items.get(position).getThumb())
                    .asBitmap()
                    .dontAnimate()
                    .into(imageView);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
