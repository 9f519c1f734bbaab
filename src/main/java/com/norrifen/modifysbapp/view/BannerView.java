/*
 * Shows a horizontally swiping image carousel that loops and advances on its own. The adapter adds
 * one extra page at each end, giving n + 2 pages: page 0 shows the last image and page n + 1 shows
 * the first. When a scroll settles on either end page, the pager jumps without animation to the
 * matching real page, so swiping wraps around. A Handler message posted every intervalMs moves to
 * the next page, a touch pauses it until release, and detaching cancels it. setImagesUrl stores
 * the URLs and builds the adapter.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.List;

public class BannerView extends RelativeLayout{
    private static final int INVALID_INDEX = -1; // 非法索引

    private static final int MSG_SCROLL = 1000;

    public interface BannerItemClickListener{
        /**
         * Called when a banner image is clicked.
         * @param position real position of the clicked image
         */
        void onItemClick(int position);
    }
    //url
    private List<String> imageUrls;
    // local drawable resource ids
    private List<Integer> drawableIds;
    /**
     * Chooses whether counts and positions come from imageUrls (true) or drawableIds.
     */
    private boolean hasUrls = false;
    // only one image
    private boolean singleImage = false;
    private boolean autoPlay = true;
    /**
     * Prevents posting a second MSG_SCROLL while one is pending, which would advance two pages per
     * interval.
     */
    private boolean autoPlaying = false;
    /**
     * Pager item the auto-play handler steps from; onPageSelected keeps it in step with swipes.
     */
    private int currentIndex;
    private int intervalMs = 5000;
    private ViewPager viewPager;
    private BannerItemClickListener itemClickListener;


    /**
     * Each message advances one page and reposts itself, so one pending message keeps the carousel
     * running until removeMessages cancels it. Reaching page n + 1 lets the idle-state jump send
     * the pager back to page 1.
     */
    private Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            currentIndex++;
            viewPager.setCurrentItem(currentIndex);
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL,intervalMs);
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Records the selected page so the next automatic step continues from where a swipe
            // left off. Positions are already below n + 2, so the modulo leaves them unchanged.
            if (hasUrls){
                currentIndex = position % (imageUrls.size() + 2);
            }else{
                currentIndex = position % (drawableIds.size() + 2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(state == ViewPager.SCROLL_STATE_IDLE){
                int currentItem = viewPager.getCurrentItem();
                // Example with 3 images: count is 3, so settling on page 0 jumps to page 3 (the
                // last image) and settling on page 4 jumps to page 1 (the first image).
                int count = viewPager.getAdapter().getCount() - 2;
                if(currentItem == 0){//if first item,jump to last
                    viewPager.setCurrentItem(count,false);
                }else if(currentItem == count + 1){
                    viewPager.setCurrentItem(1,false);
                }
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public BannerView(Context context) {
        this(context,null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void init(Context context,AttributeSet attrs) {
        setLayout(context);
    }
    private void setLayout(Context context) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        viewPager = new ViewPager(context);
        LayoutParams vpParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(viewPager,vpParams);
    }

    public void setImagesUrl(List<String> urls) {
        this.hasUrls = true;
        this.imageUrls = urls;
        // Zero or one URL marks the banner single-image. That turns off auto-play and touch
        // pausing and makes the adapter report at most one page.
        if(urls.size() <= 1){
            singleImage = true;
        }
        setupPager();
    }

    private void setupPager() {
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Starts on page 1, the first real image, because page 0 is the leading copy of the last
        // one.
        viewPager.setCurrentItem(1,false);
        //开启自动播放
        if(!singleImage){
            startAutoPlay();
        }
    }
    //pager index = 1 比真实数据多1
    private int toRealPosition(int position){
        int realPosition;
        // Maps a pager page to a list index: with 3 images, pages 0..4 become 2, 0, 1, 2, 0. The
        // negative remainder from page 0 is lifted by adding the size.
        if(hasUrls){
            realPosition = (position - 1) % imageUrls.size();
            if(realPosition < 0){
                realPosition += imageUrls.size();
            }
        }else{
            realPosition = (position - 1) % drawableIds.size();
            if(realPosition < 0){
                realPosition += drawableIds.size();
            }
        }
        return realPosition;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down pauses auto-play so the page doesn't move under the user. Up, cancel or
        // outside resume it, and the event still goes on to the pager.
        if(autoPlay && !singleImage){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    startAutoPlay();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    public void startAutoPlay(){
        if(autoPlay && !autoPlaying){
            autoPlaying = true;
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL,intervalMs);
        }
    }

    public void stopAutoPlay(){
        if(autoPlay && autoPlaying){
            autoPlaying = false;
            scrollHandler.removeMessages(MSG_SCROLL);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only once images are set, because stopAutoPlay on detach removed the pending
        // message.
        if(viewPager.getAdapter() != null && !singleImage){
            startAutoPlay();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
    public void setOnItemClickListener(BannerItemClickListener listener){
        itemClickListener = listener;
    }
    private class ImagePagerAdapter extends PagerAdapter{

        /**
         * With several images the count is n + 2 to include the two wrap pages. A single-image
         * banner shows its one page, or none for an empty URL list.
         */
        @Override
        public int getCount() {
            //if only one image
            return singleImage ? (imageUrls.isEmpty() ? 0 : 1) : (hasUrls ? imageUrls.size() + 2 : drawableIds.size() + 2);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the real list index rather than the pager page, so a wrap page
                    // reports the image it shows.
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(toRealPosition(position));
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (hasUrls){
                Glide.with(getContext())
                        .load(imageUrls.get(toRealPosition(position)))
                        .asBitmap()
                        .dontAnimate()
                        .into(imageView);
            }else{
                imageView.setImageResource(drawableIds.get(toRealPosition(position)));
            }

            // The ImageView is also the key object, which matches the identity test in
            // isViewFromObject and the removal in destroyItem.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
