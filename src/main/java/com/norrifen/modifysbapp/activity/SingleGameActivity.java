/*
 * Builds the single-game screen from one request: a looping image carousel, two side images and
 * two tabbed fragment pages. loadGames posts to AppConstants.danjiQueryPath. On error 0 it stores
 * the top, tupian and data arrays, binds the side images and then calls setupBanner and loadData.
 * A failed request shows the error layout, whose reload button sends the request again. The
 * carousel adapter, pageChangeListener and autoScrollHandler share bannerIndex, with one extra
 * page at each end so scrolling wraps from last to first, and the carousel advances every 5
 * seconds until onDestroy removes the pending messages.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.fragment.singlegame.HotSingleGameFragment;
import com.norrifen.modifysbapp.fragment.singlegame.LasterSingleGameFragment;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.MyViewPager;
import com.norrifen.modifysbapp.view.RoundCornerTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单机
 *
 * @ClassName: SingleGameActivity
 */
public class SingleGameActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout titleBackLayout;
    private TextView titleText;
    private LoadDataErrorLayout errorLayout;
    /*头部分类*/
    private HeadTabLayout headTab;
    /*分类点击切换*/
    private MyViewPager categoryViewPager;
    private ArrayList<Fragment> fragments;
    private ImageView leftImage;
    private ImageView rightImage;
    private MyFragmentPagerAdapter pagerAdapter;
    private ViewPager bannerPager;
    private LinearLayout bannerContainer;
    private LinearLayout.LayoutParams bannerParams;

    /**
     * The carousel adapter shows these items at positions 1 to size, with wrap-around copies at
     * positions 0 and size + 1.
     */
    private List<AppInfo> topGames;//轮播数据
    private List<AppInfo> bannerGames; //左右两侧图片数据
    /**
     * Public, and replaced by the response's data array on each successful load.
     */
    public List<AppInfo> gameList;

    public SingleGameActivity() {
        fragments = new ArrayList<Fragment>();
        topGames = new ArrayList<AppInfo>();
        bannerGames = new ArrayList<AppInfo>();
        gameList = new ArrayList<AppInfo>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_game);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // autoScrollHandler reposts itself every 5 seconds, so its messages are removed here to
        // end that loop once the activity is gone.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.errorDataLayout);
        titleText = (TextView) ViewUtil.findActivityView(this, R.id.title_layout_backtv);
        titleBackLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);
        bannerPager = (ViewPager) ViewUtil.findActivityView(this, R.id.bannerViewpager);
        bannerContainer = (LinearLayout) ViewUtil.findActivityView(this, R.id.mViewPagerContainer);
        headTab = (HeadTabLayout) ViewUtil.findActivityView(this, R.id.headTab);
        leftImage = (ImageView) ViewUtil.findActivityView(this, R.id.imgLeft);
        rightImage = (ImageView) ViewUtil.findActivityView(this, R.id.imgRight);
        categoryViewPager = (MyViewPager) ViewUtil.findActivityView(this, R.id.viewPager);

        titleBackLayout.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        // Reload sends the whole request again, not only the part that failed.
        errorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                loadGames();
            }
        });
        titleText.setText("单机");
        loadGames();
    }

    private void loadGames() {

        Map<String, Object> param = new HashMap<String, Object>();
        // Asks for page 1 with order 2; no other page is requested from this screen.
        param.put("order", 2);
        param.put("page", 1);
        HttpUtils.request(AppConstants.danjiQueryPath, param, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject obj = JSON.parseObject(result);
                int error = obj.getIntValue("error");
                String top = obj.getString("top");
                String tupian = obj.getString("tupian");
                String data = obj.getString("data");
                // The error layout is hidden for any response that arrives, even one with a
                // nonzero error field, and in that case nothing else changes.
                errorLayout.hide();
                if (error == 0) {
                    // Each list is replaced rather than appended, so the screen holds only the
                    // latest response.
                    topGames = JSON.parseArray(top, AppInfo.class);
                    bannerGames = JSON.parseArray(tupian, AppInfo.class);
                    gameList = JSON.parseArray(data, AppInfo.class);
                    // The first tupian entry goes to the left image, the second to the right.
                    if (bannerGames.size() > 0) {
                        ShortcutImageUtils.bindImageWithOptions(leftImage, bannerGames.get(0).getThumb(), 2);
                    }
                    if (bannerGames.size() > 1) {
                        ShortcutImageUtils.bindImageWithOptions(rightImage, bannerGames.get(1).getThumb(), 2);
                    }
                    setupBanner();//设置轮播
                    loadData();//数据自动设置
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });

    }

    /*设置轮播显示*/
    private void setupBanner() {
        /*轮播数据显示需要注意*/
        int width = ScreenUtil.getScreenWidth(this) * 5 / 6;
        // Page size is 5/6 of the screen width, with a height of 5/11 of that. For a 1080 px
        // screen this gives 900 x 409 after integer division. Turning clipping off on both the
        // pager and its container lets neighbouring pages draw outside the narrower pager.
        bannerParams = new LinearLayout.LayoutParams(width, width * 5 / 11);
        bannerPager.setClipChildren(false);
        bannerContainer.setClipChildren(false);
        bannerPager.setLayoutParams(bannerParams);

        PagerAdapter adapter = new BannerPagerAdapter();
        bannerPager.setAdapter(adapter);
        bannerPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps three pages on each side of the current one alive, so the side pages that show
        // beside it are already built.
        bannerPager.setOffscreenPageLimit(3);
        bannerPager.addOnPageChangeListener(pageChangeListener);
        // bannerIndex starts at 1, which is the first real item and not the wrap-around copy at 0.
        bannerPager.setCurrentItem(bannerIndex);

        //将容器的触摸事件分发给轮播
        bannerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the container outside the pager's bounds, for example on the visible
                // side pages, are forwarded so that swipes there still move the carousel.
                return bannerPager.dispatchTouchEvent(event);
            }
        });

        //延时处理
        autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
    }

    @Override
    public void loadData() {

        categoryViewPager.setScrollble(false);
        // An offscreen limit of 2 keeps both tab fragments alive when switching between them.
        categoryViewPager.setOffscreenPageLimit(2);
        // 获取分类信息
        String[] title = getResources().getStringArray(R.array.rank_tab_names);
        fragments.add(new HotSingleGameFragment());
        fragments.add(new LasterSingleGameFragment());
        // The adapter gets the fragment list and the title array from rank_tab_names; headTab is
        // attached only after the pager has this adapter.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments,
                java.util.Arrays.asList(title));
        categoryViewPager.setAdapter(pagerAdapter);
        headTab.setViewPager(categoryViewPager);
        categoryViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // The left image opens BigSingleGameActivity with type 2 and the right image with type 1,
        // both in the same bundle key.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
            case R.id.imgLeft:
                bundle.putInt("type", 2);
                AppNavigator.startActivityWithBundle(this, BigSingleGameActivity.class, bundle);
                break;
            case R.id.imgRight:
                bundle.putInt("type", 1);
                AppNavigator.startActivityWithBundle(this, BigSingleGameActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // There are two more pages than items: position 0 repeats the last item and position
            // size + 1 repeats the first, and the page listener uses these copies to wrap around.
            return topGames.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(SingleGameActivity.this);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the wrap-around copies (first and last position) open the item they show
                    AppNavigator.handleAppClick(topGames.get((position - 1 + topGames.size()) % topGames.size()), SingleGameActivity.this);
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Maps a page position to an item. With 3 items, positions 1 to 3 give 0 to 2,
            // position 0 gives -1 % 3 = -1, raised to 2 (the last item), and position 4 gives 3 %
            // 3 = 0 (the first). topGames must be non-empty, because the index is taken modulo its
            // size.
            int realCount = position - 1;
            int newIndex = realCount % topGames.size();
            if (newIndex < 0) {
                newIndex += topGames.size();
            }
            //获取播报数据对象
            Glide.with(SingleGameActivity.this)
                    .load((topGames.get(newIndex).getThumb()))
                    .bitmapTransform(new RoundCornerTransformation(SingleGameActivity.this, 1))//变形 圆角
                    .into(imageView);

            // Each page adds its own view to the container and returns that view as its key, which
            // is what isViewFromObject compares.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);

        }
    }

    /**
     * Current carousel position. autoScrollHandler advances it, and onPageSelected sets it to the
     * page that was actually selected.
     */
    private int bannerIndex = 1;
    /**
     * Message code for auto-scroll messages; handleMessage does not check it.
     */
    private int autoScrollWhat = 1000;

    Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bannerIndex++;
            // Animates to the next page. When that page is the trailing copy, the idle-state check
            // in pageChangeListener then jumps back to position 1.
            bannerPager.setCurrentItem(bannerIndex);
            autoScrollHandler.sendEmptyMessageDelayed(autoScrollWhat, 5000);
        }
    };

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            //重新校正索引
            bannerIndex = position % (topGames.size() + 2);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump from a copy to its real page happens only once scrolling stops, and
            // setCurrentItem(..., false) makes it without animation while both pages show the same
            // image. With 3 items the count is 5 and lastReal is 3, so resting on 0 jumps to 3 and
            // resting on 4 jumps to 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int current = bannerPager.getCurrentItem();
                int lastReal = bannerPager.getAdapter().getCount() - 2;
                if (current == 0) {
                    bannerPager.setCurrentItem(lastReal, false);
                } else if (current == (lastReal + 1)) {
                    bannerPager.setCurrentItem(1, false);
                }
            }
        }
    };

    /**
     * Scales and fades each carousel page according to its offset from the current page.
     */
    class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;
        private static final float MAX_SCALE = 1f;

        @Override
        public void transformPage(View view, float position) {
            // Pages to the left are shrunk to 0.9 and faded to alpha 0.4.
            if (position < 0) {
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
                view.setAlpha(0.4f);
            } else if (position <= 2) {
                // Scale falls linearly from 1 at offset 0: an offset of 0.5 gives 0.95, 1 gives
                // 0.9 and 2 gives 0.8.
                float scale = (MAX_SCALE - Math.abs(position)) * (1 - MIN_SCALE) + MIN_SCALE;
                view.setScaleX(scale);
                view.setScaleY(scale);
                // Only an offset of exactly 1 is faded; offsets in between, reached while swiping,
                // are fully opaque.
                if (position == 1) {
                    view.setAlpha(0.4f);
                } else {
                    view.setAlpha(1f);
                }
            } else {
                // Beyond offset 2 the page is scaled to 0.9 and its alpha is left as it was.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }
}
