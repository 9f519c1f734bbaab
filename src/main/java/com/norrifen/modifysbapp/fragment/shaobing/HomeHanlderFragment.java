/*
 * Builds a home screen with a looping banner carousel, two fixed images and two paged tabs.
 * loadHomeData posts one query and, on success, fills three lists from the "top", "tupian" and
 * "data" fields. The top list drives the carousel, the first two middle entries supply the left
 * and right images, and the data list is stored. setupBanner then attaches BannerAdapter,
 * ScaleTransformer and a page listener, and starts a Handler loop that advances the carousel every
 * five seconds; currentBannerPos is shared by that loop, the listener and the start position. The
 * tabs are set up separately in setupTabs.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BigSingleGameActivity;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.singlegame.HotSingleGameFragment;
import com.norrifen.modifysbapp.fragment.singlegame.LasterSingleGameFragment;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.MyViewPager;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeHanlderFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across view recreation; onCreateView reuses it instead of inflating again.
     */
    private View rootView;
    private LoadDataErrorLayout errorLayout;
    private ViewPager bannerPager;
    private LinearLayout bannerContainer;
    private HeadTabLayout headTab;
    private ImageView leftImage, rightImage;
    private MyViewPager viewPager;

    private ArrayList<Fragment> tabFragments = new ArrayList<>();
    private MyFragmentPagerAdapter tabAdapter;

    //布局参数
    private LinearLayout.LayoutParams bannerLayoutParams;

    /**
     * 3个位置的数据
     */
    private List<AppInfo> topBanners = new ArrayList<>();

    private List<AppInfo> middleBanners = new ArrayList<>();

    public List<AppInfo> bottomItems = new ArrayList<>();
    /**
     * Adapter index of the shown banner; it starts at 1, the first real banner, because page 0 is
     * the copy of the last.
     */
    private int currentBannerPos = 1;
    private int autoScrollWhat = 1000;
    /**
     * Each message moves the carousel one page forward and schedules the next message 5000 ms
     * later, so the loop keeps itself going until its messages are removed.
     */
    Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentBannerPos++;
            bannerPager.setCurrentItem(currentBannerPos);
            autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_single_game, null);
        }
        //  缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个个rootview已经有parent的崩溃。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupTabs();
    }

    @Override
    public void onDestroy() {
        // Drops pending auto-scroll messages so the loop stops once the fragment is destroyed.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
        bannerPager = (ViewPager) ViewUtil.findChildView(rootView, R.id.bannerViewpager);
        bannerContainer = (LinearLayout) ViewUtil.findChildView(rootView, R.id.mViewPagerContainer);

        headTab = (HeadTabLayout) ViewUtil.findChildView(rootView, R.id.headTab);

        leftImage = (ImageView) ViewUtil.findChildView(rootView, R.id.imgLeft);
        rightImage = (ImageView) ViewUtil.findChildView(rootView, R.id.imgRight);

        viewPager = (MyViewPager) ViewUtil.findChildView(rootView, R.id.viewPager);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        errorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                loadHomeData();
            }
        });

        // The first load starts only after the views and the reload listener are in place, because
        // the response writes into those views.
        loadHomeData();
    }

    private void loadHomeData() {
        Map<String, Object> params = new HashMap<>();
        // Asks for page 1 with order 2; the reload button repeats the same request.
        params.put("order", 2);
        params.put("page", 1);
        HttpUtil.post(AppConstants.danjiQueryPath, params, new BaseCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                String topJson = jsonObject.getString("top");
                String middleJson = jsonObject.getString("tupian");
                String dataStr = jsonObject.getString("data");

                // The content view is shown for any parsed response; a non-zero error code leaves
                // the lists, images and banner unchanged.
                errorLayout.showContent();
                if (error == 0) {
                    topBanners = JSON.parseArray(topJson, AppInfo.class);
                    middleBanners = JSON.parseArray(middleJson, AppInfo.class);
                    bottomItems = JSON.parseArray(dataStr, AppInfo.class);
                    // Expects the middle list to hold at least two entries: the first feeds the
                    // left image and the second the right.
                    ShortcutImageUtils.bindImageWithOptions(leftImage, middleBanners.get(0).getThumb(), 2);
                    ShortcutImageUtils.bindImageWithOptions(rightImage, middleBanners.get(1).getThumb(), 2);
                    // Runs after topBanners is replaced, because the adapter count and the
                    // page-to-index mapping both read that list.
                    setupBanner();
                }
            }
        });
    }

    /**
     * 初始化tabs
     */
    public void setupTabs() {
        viewPager.setScrollble(false);
        // With two tab pages, a limit of 2 keeps both tab fragments in memory while switching.
        viewPager.setOffscreenPageLimit(2);
        String[] tabNames = getResources().getStringArray(R.array.rank_tab_names);

        // The two tab fragments are made once; a recreated view pages the same ones again.
        if (tabFragments.isEmpty()) {
            tabFragments.add(new HotSingleGameFragment());
            tabFragments.add(new LasterSingleGameFragment());
        }

        // Tab titles come from the rank_tab_names string array, matched by order to the fragments
        // list.
        tabAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), tabFragments, Arrays.asList(tabNames));

        viewPager.setAdapter(tabAdapter);

        headTab.setViewPager(viewPager);


        viewPager.setCurrentItem(0);
    }


    @Override
    public void onClick(View v) {
        // The left image opens BigSingleGameActivity with type 2 and the right image with type 1.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.imgLeft:
                bundle.putInt("type", 2);
                AppNavigator.startActivityWithBundle(getActivity(), BigSingleGameActivity.class, bundle);
                break;
            case R.id.imgRight:
                bundle.putInt("type", 1);
                AppNavigator.startActivityWithBundle(getActivity(), BigSingleGameActivity.class, bundle);
                break;
        }
    }

    /**
     * 设置Banner
     */

    private void setupBanner() {

        // The banner is five sixths of the screen wide and 5/11 of that tall; a 1080 px screen
        // gives 900 by 409 px.
        int screenWidth = ScreenUtil.getScreenWidth(getActivity()) * 5 / 6;
        bannerLayoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 5 / 11);
        // Turning off clipping on both the pager and its container lets neighbouring pages show
        // beside the centred one.
        bannerPager.setClipChildren(false);
        bannerContainer.setClipChildren(false);
        bannerPager.setLayoutParams(bannerLayoutParams);
        bannerPager.setAdapter(new BannerAdapter());
        bannerPager.setPageTransformer(true, new ScaleTransformer());
        bannerPager.setOffscreenPageLimit(3);//设置缓存view
        // A second load (a recreated view) replaces the listener and the scroll loop, not adds to them.
        bannerPager.removeOnPageChangeListener(pageChangeListener);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        //设置起始位置1，保证viewpagerd的左右都可以滑动
        bannerPager.setCurrentItem(currentBannerPos);
        // Touches on the wider container are passed to the pager, so swipes on the visible side
        // pages also move it.
        bannerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bannerPager.dispatchTouchEvent(event);
            }
        });
        //开始自动滚动
        autoScrollHandler.removeMessages(autoScrollWhat);
        // The earlier pending message was removed just before, so only one loop runs and the next
        // step comes 5000 ms after the latest load.
        autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);

    }

    //viewpager改变的监听器
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentBannerPos inside the adapter range; the handler increments from it on
            // its next tick.
            currentBannerPos = position % (topBanners.size() + 2);
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops on a copy page, the pager jumps without animation to the real
            // banner it copies. With three banners the count is 5 and lastPosition is 3, so page 0
            // moves to 3, the real last banner, and page 4 moves to 1, the real first.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int prePosition = bannerPager.getCurrentItem();
                int lastPosition = bannerPager.getAdapter().getCount() - 2;
                if (prePosition == 0) {//第一个
                    bannerPager.setCurrentItem(lastPosition, false);
                } else if (prePosition == lastPosition + 1) {//最后一个
                    bannerPager.setCurrentItem(1, false);
                }
            }
        }
    };


    /**
     * 循环轮播的Adapter
     */
    class BannerAdapter extends PagerAdapter {

        /**
         * The adapter holds every top banner, plus a copy of the last one before them and a copy
         * of the first one after them. With no banner it holds no page, since the index math
         * divides by the list size.
         */
        @Override
        public int getCount() {
            return topBanners.isEmpty() ? 0 : topBanners.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, final int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 首尾两个附加页对应真实列表的末项和首项
                    int index = (position - 1) % topBanners.size();
                    if (index < 0) {
                        index = index + topBanners.size();
                    }
                    AppNavigator.handleAppClick(topBanners.get(index), getActivity());
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Maps the adapter position to a list index: with three banners, position 0 gives -1 %
            // 3 = -1, corrected to 2, and position 4 gives 3 % 3 = 0.
            int realPosition = (position - 1) % topBanners.size();
            if (realPosition < 0) {
                realPosition = realPosition + topBanners.size();
            }
            Glide.with(getActivity())
                    .load(topBanners.get(realPosition).getThumb())
                    .bitmapTransform(new RoundedCornersTransformation(getActivity(), 1))
                    .into(imageView);
            // The view itself is returned as the page key, which isViewFromObject compares by
            // identity.
            viewGroup.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

    }


    class ScaleTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;
        private static final float MAX_SCALE = 1.0f;


        @Override
        public void transformPage(View page, float position) {
            // Pages left of centre are held at 0.9 scale and 0.4 alpha.
            if (position < 0) {//该item在viewpager的左边
                //设置缩放效果
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
                //设置透明度
                page.setAlpha(0.4f);
            } else if (position <= 2) {//该item在viewpager的右边，0到2
                // Scale falls linearly with distance: 1.0 at position 0, 0.9 at 1 and 0.8 at 2.
                // Only a page exactly at 1.0 gets 0.4 alpha.
                float scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
                //设置缩放效果
                page.setScaleX(scale);
                page.setScaleY(scale);
                if (position == 1.0) {
                    page.setAlpha(0.4f);
                } else {
                    page.setAlpha(1.0f);
                }
            } else {//该item在右边更远处
                // Pages beyond position 2 are held at the minimum scale.
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }
        }
    }
}
