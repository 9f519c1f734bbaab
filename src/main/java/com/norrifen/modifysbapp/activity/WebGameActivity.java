/*
 * Builds a web-game screen from a single POST request that feeds three lists: banner items, two
 * shortcut icons, and game items. loadGames runs from initViews and from the error layout's reload
 * button, and on a zero error code it replaces the lists and then calls initBanner and loadData in
 * that order. The banner loops through its items by placing an extra page at each end: the adapter
 * maps each extra page onto a real item, and the idle-scroll listener silently jumps off it. An
 * auto-scroll handler advances the shared currentPosition every 5000 ms until onDestroy clears its
 * queue.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.webgame.HotWebGameFragment;
import com.norrifen.modifysbapp.fragment.webgame.NewWebGameFragment;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.MyViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebGameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private TextView titleText;
    private LoadDataErrorLayout errorLayout;
    private MyViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyFragmentPagerAdapter tabAdapter;
    private ViewPager bannerPager;
    private LinearLayout bannerContainer;
    private LinearLayout.LayoutParams bannerLayoutParams;
    private HeadTabLayout headTab;
    private List<AppInfo> bannerItems = new ArrayList<AppInfo>();
    private List<AppInfo> iconItems = new ArrayList<AppInfo>();
    /**
     * Filled from the response's "game" array, and public while the other lists are private.
     */
    public List<AppInfo> gameItems = new ArrayList<AppInfo>();
    private ImageView imgLeft,imgRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_game);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The auto-scroll handler re-posts itself every 5 s, so its pending messages must be
        // removed or it keeps moving the banner after the activity is gone.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.errorDataLayout);
        titleText = (TextView) ViewUtil.findActivityView(this, R.id.title_layout_backtv);
        backLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);
        bannerPager = (ViewPager) ViewUtil.findActivityView(this, R.id.bannerViewpager);
        bannerContainer = (LinearLayout) ViewUtil.findActivityView(this, R.id.mViewPagerContainer);
        headTab = (HeadTabLayout) ViewUtil.findActivityView(this, R.id.headTab);
        imgLeft = (ImageView) ViewUtil.findActivityView(this, R.id.imgLeft);
        imgRight = (ImageView) ViewUtil.findActivityView(this, R.id.imgRight);
        viewPager = (MyViewPager) ViewUtil.findActivityView(this, R.id.viewPager);
        backLayout.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        errorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                loadGames();
            }
        });
        titleText.setText("网游");
        loadGames();
    }

    /**
     * Requests order 2, page 1 and reads the fields error, top, tupian and game; the loading view
     * is hidden before the error code is checked, and on a non-zero code nothing else is shown.
     */
    private void loadGames() {
        Map<String, Object> params = new HashMap<>();
        params.put("order", 2);
        params.put("page", 1);
        HttpUtil.postParams(AppConstants.wangyouPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                String topJson = jsonObject.getString("top");
                String tupianJson =jsonObject.getString("tupian");
                String gameJson =jsonObject.getString("game");
                errorLayout.hideLoading();
                if (error == 0) {
                    // Each list is replaced rather than appended, so a reload discards earlier
                    // results.
                    bannerItems=JSON.parseArray(topJson,AppInfo.class);
                    gameItems=JSON.parseArray(gameJson,AppInfo.class);
                    iconItems=JSON.parseArray(tupianJson,AppInfo.class);
                    // The first icon goes to imgLeft and the second to imgRight; onClick checks
                    // these same indices, so a missing icon leaves its image unbound and its click
                    // a no-op.
                    if (iconItems.size() > 0) {
                        ShortcutImageUtils.bindImageWithOptions(imgLeft, iconItems.get(0).getThumb(), 2);
                    }
                    if (iconItems.size() > 1) {
                        ShortcutImageUtils.bindImageWithOptions(imgRight, iconItems.get(1).getThumb(), 2);
                    }
                    // initBanner must follow the assignment above because BannerAdapter reads
                    // bannerItems for its count and images.
                    initBanner();
                    loadData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });


    }
    @Override
    public void loadData() {
        viewPager.setScrollble(false);
        // With only two tab fragments, a limit of 2 keeps both alive once created.
        viewPager.setOffscreenPageLimit(2);
        String[] rankTabNames = getResources().getStringArray(R.array.rank_tab_names);
        fragments.add(new HotWebGameFragment());
        fragments.add(new NewWebGameFragment());
        // Tab titles are paired with fragments by index, so the rank_tab_names array must list the
        // hot tab before the new tab.
        tabAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, Arrays.asList(rankTabNames));
        viewPager.setAdapter(tabAdapter);
        headTab.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                this.finish();
                break;
            case R.id.imgLeft:
                if (iconItems.size() > 0) {
                    AppNavigator.handleTypeClick(this,iconItems.get(0).getTitle(),iconItems.get(0).getAndroid_sign());
                }
                break;
            case R.id.imgRight:
                if (iconItems.size() > 1) {
                    AppNavigator.handleTypeClick(this,iconItems.get(1).getTitle(),iconItems.get(1).getAndroid_sign());
                }
                break;
        }
    }

    /**
     * Sizes the banner from the screen width: on a 1080 px screen, items are 900 px wide and
     * 900*5/11 = 409 px high after integer division.
     */
    private void initBanner() {
        int screenWith = ScreenUtil.getScreenWidth(this);
        int itemWidth = screenWith * 5 / 6;
        bannerLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth * 5 / 11);
        // Turning off clipping on both the pager and its container lets neighbouring pages show
        // beyond the pager's narrower bounds.
        bannerPager.setClipChildren(false);
        bannerContainer.setClipChildren(false);
        bannerPager.setLayoutParams(bannerLayoutParams);
        bannerPager.setAdapter(new BannerAdapter());
        bannerPager.setPageTransformer(true, new ScaleTransformer());
        bannerPager.setOffscreenPageLimit(3);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        // currentPosition starts at 1, the first real item, because page 0 is the extra copy of
        // the last item.
        bannerPager.setCurrentItem(currentPosition);
        // Forwards touches on the wider container to the pager, so swipes that start on the
        // visible side pages still scroll it.
        bannerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bannerPager.dispatchTouchEvent(event);
            }
        });
        autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
    }

    class ScaleTransformer implements ViewPager.PageTransformer {
        private static final float MAX_SCALE = 1.0f;
        private static final float MIN_SCALE = 0.9f;

        /**
         * Pages left of centre shrink to 0.9 and dim to 0.4. From 0 to 2 the scale is (1 - |p|) *
         * 0.1 + 0.9, giving 1.0 at p = 0, 0.9 at 1 and 0.8 at 2. Only p exactly equal to 1 is
         * dimmed, and beyond 2 the alpha is left unchanged.
         */
        public void transformPage(View view, float position) {
            if (position < 0) {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
                view.setAlpha(0.4f);
            } else if (position <= 2) {
                float scale = (MAX_SCALE - Math.abs(position)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
                view.setScaleX(scale);
                view.setScaleY(scale);
                if (position == 1) {
                    view.setAlpha(0.4f);
                } else {
                    view.setAlpha(1.0f);
                }
            } else {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two extra pages wrap the real ones; with 3 items there are 5 pages, where page 0
            // repeats item 2 and page 4 repeats item 0.
            return bannerItems.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView itemImg = new ImageView(WebGameActivity.this);
            itemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the first and last pages are copies used for wrapping around
                    int size = bannerItems.size();
                    // Uses the same wrap-around index as the image binding below, so a click opens
                    // the item shown.
                    AppNavigator.handleAppClick(bannerItems.get(((position - 1) % size + size) % size), WebGameActivity.this);
                }
            });
            itemImg.setScaleType(scaleType);
            // Java's % keeps the sign, so page 0 gives -1 and the correction turns it into the
            // last index (size - 1).
            int position_i = (position - 1) % bannerItems.size();
            if (position_i < 0) {
                position_i += bannerItems.size();
            }

            Glide.with(WebGameActivity.this).load(bannerItems.get(position_i).getThumb()).into(itemImg);//加载图片
            ((ViewPager) container).addView(itemImg);
            return itemImg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }

    private int currentPosition = 1;
    /**
     * FIT_XY stretches each image to the fixed banner size set in initBanner.
     */
    private static final ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    /**
     * Message code used for every auto-scroll post; handleMessage does not check it.
     */
    private int autoScrollWhat = 1000;

    /**
     * Each message advances one page with animation and schedules the next. Reaching the trailing
     * copy triggers the idle jump back to page 1.
     */
    Handler autoScrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentPosition++;
            bannerPager.setCurrentItem(currentPosition);
            autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Because pages never exceed the count, this simply records the selected page, so
            // auto-scroll continues from wherever the user swiped.
            currentPosition = position % (bannerItems.size() + 2);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    int currentItem = bannerPager.getCurrentItem();
                    // count is the number of real items. With 3 items, landing on page 0 jumps to
                    // page 3, and landing on page 4 jumps to page 1. The jump uses no animation,
                    // so the swap to the matching real page is not visible.
                    int count = bannerPager.getAdapter().getCount() - 2;
                    if (currentItem == 0) {
                        bannerPager.setCurrentItem(count, false);
                    } else if (currentItem == count + 1) {
                        bannerPager.setCurrentItem(1, false);
                    }
                    break;
            }
        }
    };
}
