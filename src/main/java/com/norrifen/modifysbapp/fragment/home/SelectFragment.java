/*
 * Builds a home page that shows a scrolling list of content groups, loaded one page at a time by a
 * POST request. Above the list sit a rotating banner, a five-column menu grid and a notice strip
 * that can be closed. onActivityCreated builds the views once through initViews and asks for page
 * 1. The loadData callback parses each response through parsePositionGroups and its helpers. On
 * page 1 it fills the header and creates the list adapter; on later pages it appends, with
 * onLoadMore moving the page number forward. A scroll listener reads the offset of list position 1
 * to fade or recolour the host activity's top bars through updateHeaderAlpha, and to show a second
 * menu grid; both grids share menuList through CatHeadAdapter.
 */
package com.norrifen.modifysbapp.fragment.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.norrifen.download.DownloadService;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.HomeHanlderActivity;
import com.norrifen.modifysbapp.activity.IconManagerActivity;
import com.norrifen.modifysbapp.activity.MychoujiangActivity;
import com.norrifen.modifysbapp.activity.OpenServiceActivity;
import com.norrifen.modifysbapp.activity.PojieContentActivity;
import com.norrifen.modifysbapp.activity.PostsDetailActivity;
import com.norrifen.modifysbapp.activity.RecommendCatContentActivity;
import com.norrifen.modifysbapp.activity.TagGameActivity;
import com.norrifen.modifysbapp.adapter.HomeListAdapter;
import com.norrifen.modifysbapp.adapter.RecommendListAdapter;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.Constants;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.HomeMenu;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.model.PromoInfo;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HomeAdGallery;
import com.norrifen.modifysbapp.view.HomeManagerHeadIconLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.ScollerBanner;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fields below are shared by the scroll listener, the request callback and the click handlers,
 * and most views are found in initViews, so those handlers assume initViews has already run.
 */
public class SelectFragment extends Fragment implements View.OnClickListener, LoadDataErrorLayout.ReloadListener, WithoutHeaderListview.ListViewListener {

    /**
     * Static, so every instance shares it; parsePositionGroups reads it for groups whose data_from
     * is "2", and uses it only when it is non-empty.
     */
    public static List<AppInfo3> cachedBannerList = new ArrayList<>();
    private WithoutHeaderListview listView;
    /**
     * Static; updateHeaderAlpha sets it when the bars switch to the solid coloured style (ratio at
     * least 0.3) and clears it when they go back to the light style.
     */
    public static boolean isHeaderColored=false;
    /**
     * Sorts in place, ascending by getSortPosition. The compare returns 1, 0 or -1 explicitly
     * instead of subtracting, so extreme values cannot overflow; for example, with sort positions
     * 3 and 1, compare returns 1 and the menu with position 1 comes first.
     */
    private void sortMenuByPosition(List<HomeMenu> menuList) {
        // 使用Collections.sort进行排序
        Collections.sort(menuList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPosition((HomeMenu) o1, (HomeMenu) o2);
            }
            public int compareByPosition(HomeMenu menu1, HomeMenu menu2) {
                return menu1.getSortPosition() > menu2.getSortPosition() ? 1 : (menu1.getSortPosition() == menu2.getSortPosition() ? 0 : -1);
            }
        });
    }
    /**
     * Holds whether the last reported scroll state was idle, not where the list is; onScroll uses
     * it to skip work while the list is idle.
     */
    private boolean isListAtTop = true;
    boolean isFirstPage = true;
    Boolean isLoadingEnabled = true;
    private boolean firstShow = true;

    public static boolean pendingRefresh = false;

    private int pendingPosition = 0;

    /**
     * onLoadMore increments this before each request and onReload resets it to 1; the callback
     * tells page 1 apart from later pages by the argument it was started with, not by this field.
     */
    public int page = 1;
    /**
     * Set true by every successful response and false by an error response. onLoadMore also clears
     * it right after sending, so a second load-more cannot start until the pending response
     * returns.
     */
    boolean hasMore = false;
    private long lastTime = 0L;
    private boolean shown = false;

    private List<AppInfo> appInfoList;
    private List<PositionInfo> homeInfoList;
    /**
     * Besides holding the list header, a non-null value tells onActivityCreated that initViews has
     * already run.
     */
    private View headView;
    /**
     * The row view found at list position 1 on each scroll event; its top and height feed
     * scrollOffset and headerHeight.
     */
    private View firstChildView;

    Context context;

    private ScollerBanner banner;

    /**
     * Scratch values that parsePositionGroups overwrites for each array element; they end up
     * holding the last group parsed.
     */
    private PositionInfo positionInfo;
    private String positionInfoJson;

    /**
     * Found through getActivity(), so it belongs to the host activity's layout, not to this
     * fragment's view; updateHeaderAlpha changes its alpha and background.
     */
    private LinearLayout mainHeadLayout;
    private HomeManagerHeadIconLayout searchHeadLayout;

    /**
     * Registered in initViews for Constants.userCatTag and unregistered in onDestroy.
     */
    private ActionReceiver actionReceiver;

    private boolean needLoadData = true;
    private RecyclerView catHeadRecycler;
    CatHeadAdapter catAdapter;
    /**
     * Shared by catAdapter and stopAdapter. It starts empty so both grids report zero items before
     * data arrives, and loadMenuList replaces it as a whole instead of changing it in place.
     */
    private List<HomeMenu> menuList = new ArrayList<>();

    private HomeListAdapter homeListAdapter;

    /**
     * Kept across view recreation so the header, adapters and scroll state built once are reused.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call; with a null parent, the root element's XML layout
        // attributes are not applied during inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_selectf_layout, null);
        }
        // A reused view may still be attached to the container of an earlier view; Android throws
        // if a view that already has a parent is added again, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for reportCategoryClick and for one onClick branch, which use this field rather
        // than calling getContext() again.
        context = getContext();
        // Any exception from view setup or from starting the request is printed and otherwise
        // ignored, so setup stops at the first failure without showing an error state.
        try {
            // Runs initViews only while headView is null, so reattaching keeps the existing
            // header, listeners and receiver registration.
            if (headView == null) {
                initViews();
            }
            // Only the first call loads data. When the view is recreated later, the views set up
            // the first time are kept and no request is sent.
            if (needLoadData) {
                needLoadData = false;
                // With no network, no request is sent; the error layout shows its no-network state
                // and its reload button reaches onReload.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    loadData(1);
                } else {
                    errorLayout.setState(LoadDataErrorLayout.TYPE_NO_NETWORK);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with onDestroy rather than onDestroyView because the views and the receiver live
        // as long as the fragment instance, not its view.
        ReceiverUtils.unregister(getActivity(), actionReceiver);
    }

    /**
     * A second menu grid in the root layout, outside the list. The scroll listener shows it once
     * the header has scrolled far enough under the top bar, and it shows the same menuList as the
     * header grid.
     */
    private RecyclerView stopRecycler;
    /**
     * The notice strip in the header; page 1 shows it when the first promo item has content and
     * hides it when that content is empty.
     */
    private View broadcastLayout;
    private TextView broadcastText;
    private ImageView broadcastClose;
    /**
     * The first item of the "huodong" array from page 1; the strip's click handler reads its
     * content URL and id.
     */
    PromoInfo promoInfo;
    /**
     * Both values are in dp. headerHeight starts at 175 and is replaced by the measured height of
     * the row at list position 1 while scrolling; it is used in both the alpha ratio and the
     * sticky-grid test. minHeaderHeight stays fixed and is used only in the alpha ratio.
     */
    private int headerHeight = 175;
    private int minHeaderHeight = 102;

    /**
     * The host activity's pager; the company click in the list moves it to index 1.
     */
    private ViewPager mainViewPager;

    /**
     * Holds only the groups parsed from the latest successful response; later pages are appended
     * to the adapter, so this field never holds everything loaded.
     */
    private List<PositionDataBean> positionGroups;

    private RecommendListAdapter listAdapter;

    /**
     * The top of the row at list position 1, in dp. It is positive while that row is below the top
     * of the list and negative once it has passed above it; it starts at 0.
     */
    private int scrollOffset;
    private CatHeadAdapter stopAdapter;
    private HomeAdGallery adGallery;
    /**
     * Banner items from the "focus" field of page 1; the banner click handler indexes this list by
     * the position the banner reports.
     */
    private List<AppInfo3> bannerList;

    /**
     * Must run before any loadData callback or scroll event, since both use the views found here;
     * exceptions go to the catch in onActivityCreated.
     */
    private void initViews() throws Exception {
        headView = (View) ViewUtil.inflateLayout(getActivity(), R.layout.head_home_pager);
        banner = (ScollerBanner) ViewUtil.findChildView(headView, R.id.banner_view);

        catHeadRecycler = (RecyclerView) ViewUtil.findChildView(headView, R.id.cat_head_recyclerview);
        // Five columns, so menu items wrap into rows of five.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        catHeadRecycler.setLayoutManager(layoutManager);

        banner.setOnItemClickListener(new ScollerBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Assumes the banner reports positions into the same list that was passed to
                // setData in the page-1 callback.
                AppInfo3 focus = bannerList.get(position);
                AppNavigator.handleItemClick(getActivity(), focus.getRelation_type(), focus);
            }
        });

        broadcastLayout = (View) ViewUtil.findChildView(headView, R.id.relative_xx);
        broadcastText = (TextView) ViewUtil.findChildView(headView, R.id.tz_home_text);

        broadcastLayout.setOnClickListener(this);

        broadcastClose = (ImageView) ViewUtil.findChildView(headView, R.id.im_home_text_xx);
        broadcastClose.setOnClickListener(this);

        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list_selet);
        // The header is added here, before loadData's callback sets any adapter, which older
        // ListView versions require.
        listView.addHeaderView(headView);
        listView.setListViewListener(this);
        // Pull-down refresh is turned off (onRefresh is empty), while reaching the bottom triggers
        // onLoadMore automatically.
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);

        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);

        // These views must exist in the host activity's layout, because the scroll listener and
        // updateHeaderAlpha use them without null checks.
        mainHeadLayout = (LinearLayout) getActivity().findViewById(R.id.main_head_layout);

        searchHeadLayout = (HomeManagerHeadIconLayout) getActivity().findViewById(R.id.head_search_layout);

        mainViewPager = (ViewPager) getActivity().findViewById(R.id.main_viewpager);

        stopRecycler = (RecyclerView) ViewUtil.findChildView(rootView, R.id.stop_recyclerview);
        GridLayoutManager stopLayoutManager = new GridLayoutManager(getActivity(), 5);
        stopRecycler.setLayoutManager(stopLayoutManager);

        // The scroll listener is installed only when the runtime class is exactly this one, so a
        // subclass gets no header fading and no sticky grid.
        if ("com.norrifen.modifysbapp.fragment.home.SelectFragment".equals(getClass().getName())) {
            listView.setOnScrollListener(new WithoutHeaderListview.OnXScrollListener() {
                // 列表是否处于静止状态
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    isListAtTop = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Returns early only when the list is idle and the last offset was zero or
                    // less; while the list moves, or when the tracked row was still below the top,
                    // the offsets are recomputed.
                    if (isListAtTop && scrollOffset <= 0) {
                        return;
                    }

                    // Picks the child at list position 1 (the row just below position 0) from
                    // the on-screen children: index 1 when the list is at the very top, index
                    // 0 once one row has scrolled off. When firstVisibleItem is 2 or more the
                    // index is negative and getChildAt yields null. The lookup is repeated on
                    // every scroll event, since the list reuses row views for other positions.
                    firstChildView = listView.getChildAt(1 - firstVisibleItem);

                    if (firstChildView != null) {
                        // Converts pixels to dp so the values can be compared with the dp
                        // constants used here and in updateHeaderAlpha. When firstChildView is
                        // null, the previous offset and height are kept, so the bars stay as they
                        // were.
                        scrollOffset = ScreenUtil.px2dp(getActivity(), firstChildView.getTop());
                        headerHeight = ScreenUtil.px2dp(getActivity(), firstChildView.getHeight());
                    }

                    updateHeaderAlpha();

                    // Example: headerHeight 175 and a top bar 50dp high give a threshold of 125,
                    // so an offset of -130 shows the grid and -100 hides it. The check uses the
                    // absolute value, so a positive offset of 125 or more also shows it.
                    int minHeightDp = ScreenUtil.px2dp(getActivity(), mainHeadLayout.getHeight());
                    boolean stickyHeaderAppear = headerHeight - minHeightDp <= Math.abs(scrollOffset);
                    if (stickyHeaderAppear) {
                        stopRecycler.setVisibility(View.VISIBLE);
                    } else {
                        stopRecycler.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScrollEnd(View view) {

                }
            });
        }

        catAdapter = new CatHeadAdapter();
        catHeadRecycler.setAdapter(catAdapter);

        stopAdapter = new CatHeadAdapter();
        stopRecycler.setAdapter(stopAdapter);

        actionReceiver = new ActionReceiver();
        ReceiverUtils.registerActions(getActivity(), actionReceiver, Constants.userCatTag);
    }

    private Dialog floatDialog;

    /**
     * Has two regimes. With a positive offset, both bars fade as alpha = 1 - offset / 60, held at
     * 0 or above: offset 30 gives 0.5 and 60 or more gives 0. With a zero or negative offset, both
     * bars become fully opaque and the ratio |offset| / (headerHeight - minHeaderHeight) picks the
     * style.
     */
    private void updateHeaderAlpha() {
        float scrollAlpha;

        if (scrollOffset > 0) {
            scrollAlpha = 1 - (scrollOffset * 1.0f / 60);
            if (scrollAlpha < 0) {
                scrollAlpha = 0;
            }

            searchHeadLayout.setAlpha(scrollAlpha);
            mainHeadLayout.setAlpha(scrollAlpha);
        } else {
            // With the defaults 175 - 102 = 73: offset -22 gives about 0.301, so the coloured
            // style; -21 gives about 0.288, so the light style. Holding the ratio between 0 and 1
            // does not change which side of 0.3 it falls on.
            scrollAlpha = Math.abs(scrollOffset) * 1.0f / (headerHeight - minHeaderHeight);
            if (scrollAlpha < 0) {
                scrollAlpha = 0;
            }

            if (scrollAlpha > 1) {
                scrollAlpha = 1;
            }

            // Resets the alpha left over from the positive-offset regime, so bars faded earlier
            // become fully visible again.
            searchHeadLayout.setAlpha(1f);
            mainHeadLayout.setAlpha(1f);
            if (scrollAlpha >= 0.3f) {
                searchHeadLayout.setBackgroundColor(Color.parseColor("#53a8fe"));
                mainHeadLayout.setBackgroundColor(Color.parseColor("#53a8fe"));
                isHeaderColored = true;

                searchHeadLayout.getSearchTextTV().setTextColor(Color.parseColor("#80ffffff"));
                ListViewUtil.setDrawable(getActivity(), searchHeadLayout.getSearchTextTV(), R.drawable.search_white);

                ListViewUtil.setDrawable(getActivity(), searchHeadLayout.getLayout(), R.drawable.head_search_tv_bg1);

            } else {
                mainHeadLayout.setBackgroundColor(Color.parseColor("#4dffffff"));
                searchHeadLayout.setBackgroundColor(0);
                ListViewUtil.setDrawable(getContext(), searchHeadLayout.getLayout(), R.drawable.head_search_tv_bg);
                ListViewUtil.setDrawable(getActivity(), searchHeadLayout.getSearchTextTV(), R.drawable.sousuo);

                searchHeadLayout.getSearchTextTV().setTextColor(Color.parseColor("#999999"));

                isHeaderColored = false;
            }
        }
    }

    /**
     * Sends the page number plus the current time; UI changes happen in the callback. A page other
     * than 1 appends to listAdapter, so it may only follow a successful page-1 load that created
     * that adapter.
     */
    public void loadData(final int loadPage) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", loadPage);
        // The current time in milliseconds, so two requests for the same page never carry the same
        // parameters.
        map.put("ss", System.currentTimeMillis());
        HttpUtil.postRequest(Constants.pIndexPath, map, new LoadErrorCallback<String>(getActivity(), errorLayout) {

            private PositionInfo callbackInfo;
            private String infoJson;
            private String dataJson;

            @Override
            public void onSuccess(String jsonStr) {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                // An error of 0 means success; any other value ends paging by clearing hasMore.
                if (jsonObject.getIntValue("error") == 0) {

                    errorLayout.hideError();

                    String jsonData = jsonObject.getString("data");
                    String jsonHuodong = jsonObject.getString("huodong");

                    // Parsed before the page check, so both the page-1 path and the append path
                    // use the same groups.
                    positionGroups = parsePositionGroups(jsonData);

                    // Set on every success, whether or not any groups came back, so paging stops
                    // only when the server answers with a non-zero error.
                    hasMore = true;

                    if (loadPage == 1) {
                        List<PromoInfo> promoList = JSON.parseArray(jsonHuodong, PromoInfo.class);
                        // If the promo list is empty or missing, the strip keeps whatever
                        // visibility it had.
                        if (ValidationUtils.isNonEmptyList(promoList)) {
                            promoInfo = promoList.get(0);
                            if (ValidationUtils.isNotEmptyValue(promoInfo.getContent())) {
                                broadcastLayout.setVisibility(View.VISIBLE);
                                broadcastText.setText(promoInfo.getContent());
                            } else {
                                broadcastLayout.setVisibility(View.GONE);
                            }
                        }

                        String bannerAdvert = jsonObject.getString("advert");
                        // showFloatPrize ignores its own failures, so a bad advert object does not
                        // stop the banner and menu setup below.
                        showFloatPrize(bannerAdvert);

                        String bannerJson = jsonObject.getString("focus");
                        bannerList = JSON.parseArray(bannerJson, AppInfo3.class);
                        banner.setData(bannerList);

                        String menuListJson = jsonObject.getString("menu_list");
                        loadMenuList(menuListJson);

                        // A new adapter for each page-1 load, so onReload replaces the list
                        // contents instead of appending to them.
                        listAdapter = new RecommendListAdapter(getActivity(), positionGroups);
                        listView.setAdapter(listAdapter);
                        listAdapter.setListener(new RecommendListAdapter.OnCompanyClickListener() {

                            @Override
                            public void onCompanyClick() {
                                // Moves the host pager to index 1 and broadcasts an intent with
                                // action "change".
                                mainViewPager.setCurrentItem(1);
                                Intent intent = new Intent("change");
                                getActivity().sendBroadcast(intent);
                            }
                        });
                    } else {
                        // Appends the new groups and ends the footer's loading state for that
                        // page.
                        listAdapter.addItems(positionGroups);
                        listView.finishLoadMore();
                    }

                } else {
                    hasMore = false;
                    // positionGroups still holds the last successful parse here, because an error
                    // response never resets it; the footer text is set only when earlier groups
                    // exist.
                    if (ValidationUtils.isNonEmptyList(positionGroups)) {
                        listView.getFrooterLayout().setBottomTv();
                    }

                    // Only a failed first page switches the whole page to the server-error state;
                    // a failed later page leaves the loaded list in place.
                    if (loadPage == 1) {
                        errorLayout.setState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
            }
        });
    }

    private String positionDataJson;

    /**
     * Reads fields with org.json. "id", "modelid", "title" and "thumb" are required: a missing one
     * throws JSONException, which stops the loop and returns the items parsed so far. The nested
     * "game" array is parsed with fastjson, whose runtime exception is not caught here.
     */
    private List<AppInfo3> parseBannerList(String jsonData) {
        List<AppInfo3> list = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(jsonData);
            for (int i = 0; i < jsonArr.length(); i++) {
                org.json.JSONObject jsonObj = (org.json.JSONObject) jsonArr.get(i);
                AppInfo3 positionData = new AppInfo3();
                positionData.setId(jsonObj.getString("id"));
                positionData.setModelid(jsonObj.getString("modelid"));
                // Optional fields are set only when present and non-null, leaving the AppInfo3
                // defaults otherwise.
                if (!jsonObj.isNull("relation_type")) {
                    positionData.setRelation_type(jsonObj.getString("relation_type"));
                }
                if (!jsonObj.isNull("pos_data_id")) {
                    positionData.setPos_data_id(jsonObj.getString("pos_data_id"));
                }
                positionData.setTitle(jsonObj.getString("title"));
                positionData.setThumb(jsonObj.getString("thumb"));
                if (!jsonObj.isNull("game")) {
                    String gameJson = jsonObj.getString("game");
                    List<AppInfo> appInfos = JSON.parseArray(gameJson, AppInfo.class);
                    positionData.setAppInfos(appInfos);
                }

                list.add(positionData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Parses like parseBannerList but reads "commentScore" instead of "modelid";
     * parsePositionGroups uses it for position "9" when data_from is "1".
     */
    private List<AppInfo3> parseCommentList(String jsonData) {
        List<AppInfo3> list = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(jsonData);
            for (int i = 0; i < jsonArr.length(); i++) {
                org.json.JSONObject jsonObj = (org.json.JSONObject) jsonArr.get(i);
                AppInfo3 positionData = new AppInfo3();
                positionData.setId(jsonObj.getString("id"));
                positionData.setCommentScore(jsonObj.getString("commentScore"));
                if (!jsonObj.isNull("relation_type")) {
                    positionData.setRelation_type(jsonObj.getString("relation_type"));
                }
                if (!jsonObj.isNull("pos_data_id")) {
                    positionData.setPos_data_id(jsonObj.getString("pos_data_id"));
                }
                positionData.setTitle(jsonObj.getString("title"));
                positionData.setThumb(jsonObj.getString("thumb"));
                if (!jsonObj.isNull("game")) {
                    String gameJson = jsonObj.getString("game");
                    List<AppInfo> appInfos = JSON.parseArray(gameJson, AppInfo.class);
                    positionData.setAppInfos(appInfos);
                }

                list.add(positionData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Wraps the whole app list in a single AppInfo3. If parsing throws, the returned list is
     * empty rather than holding an item with no apps.
     */
    private List<AppInfo3> parseGameList(String jsonData) {
        List<AppInfo3> list = new ArrayList<>();
        AppInfo3 positionData = new AppInfo3();
        try {
            List<AppInfo> appInfos = JSON.parseArray(jsonData, AppInfo.class);
            positionData.setAppInfos(appInfos);
            list.add(positionData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each array element becomes one PositionDataBean, in input order. Group info comes from
     * "position_info", or from "info" when that key is null or missing. The data_from value then
     * picks the data: "1" parses "position_data", choosing a parser by position, or falls back to
     * "game"; "2" uses cachedBannerList. An empty data_from behaves like "1", except that position
     * "9" gets no special parser.
     */
    private List<PositionDataBean> parsePositionGroups(String groupsJson) {
        List<PositionDataBean> list = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(groupsJson);
            for (int i = 0; i < jsonArr.length(); i++) {
                org.json.JSONObject jsonObj = (org.json.JSONObject) jsonArr.get(i);
                // 通过PositionInfo来判断当前板块
                if (!jsonObj.isNull("position_info")) {
                    positionInfoJson = jsonObj.getString("position_info");
                } else {
                    positionInfoJson = jsonObj.getString("info");
                }

                positionInfo = JSON.parseObject(positionInfoJson, PositionInfo.class);
                if (ValidationUtils.isNotEmptyValue(positionInfo.getData_from())) {
                    // Converting here means a non-numeric data_from throws NumberFormatException,
                    // which the JSONException catch below does not handle.
                    int dataFromCode = Integer.valueOf(positionInfo.getData_from());
                    switch (positionInfo.getData_from()) {
                        case "1":
                            if (!jsonObj.isNull("position_data")) {
                                positionDataJson = jsonObj.getString("position_data");
                                if ("3".equals(positionInfo.getPosition())) {
                                    currentPositionDatas = parseBannerList(positionDataJson);
                                } else if ("9".equals(positionInfo.getPosition())) {
                                    currentPositionDatas = parseCommentList(positionDataJson);
                                } else {
                                    currentPositionDatas = JSON.parseArray(positionDataJson, AppInfo3.class);
                                }

                            } else {
                                positionDataJson = jsonObj.getString("game");
                                currentPositionDatas = JSON.parseArray(positionDataJson, AppInfo3.class);
                            }
                            break;
                        case "2":
                            if (ValidationUtils.isNonEmptyList(cachedBannerList)) {
                                currentPositionDatas = cachedBannerList;
                            } else {
                                // An empty cache leaves this group with null data instead of an
                                // empty list.
                                currentPositionDatas = null;
                            }
                            break;
                        // Any other non-empty data_from leaves currentPositionDatas as it was, so
                        // the group gets the data of the previous group, or of the last group from
                        // an earlier call.
                        default:
                            break;
                    }
                } else {
                    if (!jsonObj.isNull("position_data")) {
                        positionDataJson = jsonObj.getString("position_data");
                        if ("3".equals(positionInfo.getPosition())) {
                            currentPositionDatas = parseBannerList(positionDataJson);
                        } else {
                            currentPositionDatas = JSON.parseArray(positionDataJson, AppInfo3.class);
                        }
                    } else {
                        positionDataJson = jsonObj.getString("game");
                        currentPositionDatas = JSON.parseArray(positionDataJson, AppInfo3.class);
                    }
                }

                PositionDataBean group = new PositionDataBean();
                group.setPosition_info(positionInfo);
                group.setPosition_datas(currentPositionDatas);

                list.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A field rather than a local variable, so its value carries from one loop pass to the next
     * and from one call to the next.
     */
    private List<AppInfo3> currentPositionDatas;

    /**
     * Both grids show menuList, so both adapters are notified after it is replaced; items keep the
     * order the server sent.
     */
    private void loadMenuList(String jsonStr) {
        menuList = JSON.parseArray(jsonStr, HomeMenu.class);
        catAdapter.notifyDataSetChanged();
        stopAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Only after the first page has created listAdapter; visible rows are redrawn every time
        // the fragment resumes.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            listAdapter.refreshThreeAdapter();
        }

        super.onResume();
        // Page start here and page end in onPause use the same names, so each visible period is
        // reported as one page session.
        MobclickAgent.onPageStart("SelectFragment");
        TCAgent.onPageStart(getActivity(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SelectFragment");
        TCAgent.onPageEnd(getActivity(), getClass().toString());
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Example: after page 1 succeeds, hasMore is true, so this requests page 2 and clears hasMore
     * until the response arrives. page stays incremented even if that request fails.
     */
    @Override
    public void onLoadMore() {
        if (hasMore) {
            page++;
            loadData(page);
            hasMore = false;
        }
    }

    /**
     * Set in initViews; onActivityCreated, the request callback and the callback constructor all
     * use it.
     */
    private LoadDataErrorLayout errorLayout;

    @Override
    public void onReload() {

        WDJmanager.getInstance().init(getContext());
        loadData(page = 1);
    }

    @Override
    public void onClick(View v) {
        // The strip's close button hides it. The strip itself opens a web page when the promo has
        // a content URL, or otherwise the post detail screen for the promo's id. The other ids
        // open category screens with fixed titles and ids.
        switch (v.getId()) {
            case R.id.im_home_text_xx:
                MobclickAgent.onEvent(getActivity(), "BroadcastClose");
                broadcastLayout.setVisibility(View.GONE);
                break;
            case R.id.relative_xx: {
                MobclickAgent.onEvent(getActivity(), "BroadcastOpen");
                // Reads promoInfo without a null check, so it relies on page 1 having set it
                // before the strip becomes visible.
                if (ValidationUtils.isNotEmptyValue(promoInfo.getContent_url())) {
                    Bundle urlBundle = new Bundle();
                    urlBundle.putString("url", promoInfo.getContent_url());
                    AppNavigator.startActivityWithBundle(getActivity(), MyWebViewActivity.class, urlBundle);
                    // This break leaves the whole switch, so the post detail screen is not opened
                    // as well.
                    break;
                }
                Intent intent = new Intent(getContext(), PostsDetailActivity.class);
                intent.putExtra("postid", promoInfo.getId());
                intent.putExtra("master", "");
                startActivity(intent);
                break;
            }
            case R.id.recommend_head_new_tv:
                AppNavigator.startActivity(getActivity(), IconManagerActivity.class);
                break;
            case R.id.recommend_head_inter_tv:
                Bundle bundle = new Bundle();
                PositionInfo info = new PositionInfo();
                info.setPageType("home");
                info.setTitle("网络游戏");

                bundle.putSerializable("info", info);
                AppNavigator.startActivityWithBundle(getActivity(), HomeHanlderActivity.class, bundle);
                break;
            case R.id.recommend_head_bt_tv:
                bundle = new Bundle();
                bundle.putString("title", "变态版");
                bundle.putString("type", "2");
                AppNavigator.startActivityWithBundle(context, PojieContentActivity.class, bundle);
                break;
            case R.id.recommend_head_kaifu_tv:
                AppNavigator.startActivity(getActivity(), OpenServiceActivity.class);
                break;
            case R.id.recommend_head_danji_tv:
                bundle = new Bundle();
                info = new PositionInfo();
                info.setId("28");
                info.setTitle("单机游戏");
                info.setPosition("1");

                bundle.putSerializable("info", info);
                AppNavigator.startActivityWithBundle(getActivity(), HomeHanlderActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Only these five relation ids send an analytics event; any other id sends nothing.
     */
    private void reportCategoryClick(String relation_id) {
        switch (relation_id) {
            case "21":
                MobclickAgent.onEvent(context, "home_cat_newgames");
                break;
            case "16":
                MobclickAgent.onEvent(context, "home_cat_netgames");
                break;
            case "17":
                MobclickAgent.onEvent(context, "home_cat_offline");
                break;
            case "7":
                MobclickAgent.onEvent(context, "home_cat_gift");
                break;
            case "2":
                MobclickAgent.onEvent(context, "home_cat_bt_pojie");
                break;
        }
    }

    /**
     * Opens the dialog only when "open" is "1"; "game", when present, is parsed into an AppInfo
     * for the click handler. Any exception, including one from a missing or malformed advert, is
     * dropped so the rest of the page-1 setup continues.
     */
    private void showFloatPrize(String bannerAdvert) {
        try {
            AppInfo info = null;
            JSONObject jsonObject = JSON.parseObject(bannerAdvert);
            String type = jsonObject.getString("type");
            String icon = jsonObject.getString("icon");
            String relation = jsonObject.getString("relation");
            String open = jsonObject.getString("open");
            String game = jsonObject.getString("game");
            if (ValidationUtils.isNotEmptyValue(game)) {
                info = JSON.parseObject(game, AppInfo.class);
            }
            if ("1".equals(open)) {
                if (ValidationUtils.isNotEmptyValue(info)) {
                    showFloatDialog(type, icon, relation, info);
                } else {
                    showFloatDialog(type, icon, relation, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows the dialog at once. The close icon becomes visible only after Glide
     * delivers the image, so until then the back key (setCancelable) is the way to dismiss it. The
     * content click routes by type and always sends the FloatDialog event, even when nothing
     * opens.
     */
    private void showFloatDialog(final String type, String icon, final String relation, final AppInfo info) {
        View prizeView = LayoutInflater.from(getActivity()).inflate(R.layout.float_prize_layout, null, false);
        final ImageView closeIv = (ImageView) prizeView.findViewById(R.id.float_prize_close_iv);
        final ImageView contentIv = (ImageView) prizeView.findViewById(R.id.float_prize_content_iv);
        Glide.with(getActivity()).load(icon).into(new GlideDrawableImageViewTarget(contentIv) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                closeIv.setVisibility(View.VISIBLE);
            }
        });
        floatDialog = new Dialog(getActivity(), R.style.recommend_isntall_style);
        floatDialog.setContentView(prizeView);
        floatDialog.setCancelable(true);
        WindowManager.LayoutParams params = floatDialog.getWindow()
                .getAttributes();
        // Width is the screen width minus 80dp, leaving 40dp on each side; a height of -1 is
        // MATCH_PARENT.
        params.width = VqsApp.getScreenWidth() - PackageUtil.dpToPx(getActivity(), 80.0F);
        params.height = -1;
        Window window = floatDialog.getWindow();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.float_anim);
        floatDialog.show();
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatDialog.dismiss();
            }
        });
        contentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    // Opens MychoujiangActivity with relation passed as "url".
                    case "1":
                        floatDialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", relation);
                        AppNavigator.startActivityWithBundle(getActivity(), MychoujiangActivity.class, bundle);
                        break;
                    case "2":
                        // Types "2" and "3" need the parsed game; without one, the click only
                        // sends the analytics event.
                        if (ValidationUtils.isNotEmptyValue(info)) {
                            floatDialog.dismiss();
                            AppNavigator.handleAppClick(info, getActivity());
                        }
                        break;
                    case "3":
                        if (ValidationUtils.isNotEmptyValue(info)) {
                            floatDialog.dismiss();
                            // The indirect route is taken only when the "useBaidu" preference is
                            // on, the app is not marked with isTencentApp, and its apkid is not
                            // "wandou"; otherwise the download starts directly with info as it is.
                            // On the indirect route, an empty docid starts nothing.
                            if (PrefsUtils.getBoolean("useBaidu") && ValidationUtils.isEmptyValue(info.getIsTencentApp()) && !"wandou".equals(info.getApkid())) {
                                if (ValidationUtils.isNotEmptyValue(info.getDocid())) {
                                    // The handler's first method parses the response. When
                                    // statuscode is 0 it reads result.app.download_url, copies an
                                    // optional dl_callback into info, and passes download_url to
                                    // the next call. A non-zero statuscode starts nothing, while a
                                    // thrown exception or the second method starts the download
                                    // with info unchanged.
                                    com.dorlarex.dorlarex.b.a().b(getContext(), new com.dorlarex.dorlarex.c() {
                                        @Override
                                        public void a(String response) {
                                            try {
                                                JSONObject jsonObject = JSON.parseObject(response);
                                                int statuscode = jsonObject.getIntValue("statuscode");
                                                if (statuscode == 0) {
                                                    String result = jsonObject.getString("result");
                                                    JSONObject resultObj = JSON.parseObject(result);
                                                    String appJson = resultObj.getString("app");
                                                    JSONObject appObj = JSON.parseObject(appJson);
                                                    final String download_url = appObj.getString("download_url");
                                                    if (appObj.containsKey("dl_callback")) {
                                                        String dl_callback = appObj.getString("dl_callback");
                                                        info.setDl_callback(dl_callback);
                                                    }

                                                    com.dorlarex.dorlarex.b.a().a(getContext(), download_url, new com.dorlarex.dorlarex.c() {
                                                        @Override
                                                        public void a(String downurl) {
                                                            // A non-empty result is stored both as downUrl and
                                                            // as a one-element JSON array string before the
                                                            // download starts; an empty one starts nothing.
                                                            if (ValidationUtils.isNotEmptyValue(downurl)) {
                                                                info.setDownUrl(downurl);
                                                                info.setDownUrl_arr("[\"" + downurl + "\"]");

                                                                DownloadService.getInstance().startDownload(info, null);
                                                            }
                                                        }

                                                        @Override
                                                        public void b(String error) {
                                                            DownloadService.getInstance().startDownload(info, null);
                                                        }
                                                    });

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                DownloadService.getInstance().startDownload(info, null);
                                            }
                                        }

                                        @Override
                                        public void b(String error) {
                                            DownloadService.getInstance().startDownload(info, null);
                                        }
                                    }, info.getDocid(), "other");
                                }
                            } else {
                                DownloadService.getInstance().startDownload(info, null);
                            }
                        }
                        break;
                    default:
                        break;
                }
                MobclickAgent.onEvent(getActivity(), "FloatDialog");
            }
        });
    }

    /**
     * Caches the icon, title and click area of one grid cell so binding does not look them up
     * again.
     */
    class CatHeadViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        LinearLayout itemLayout;
        TextView titleText;

        public CatHeadViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.recommend_cat_head_item_iv);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.recommend_cat_item_layout);
            titleText = (TextView) itemView.findViewById(R.id.recommend_cat_head_item_name_tv);
        }
    }

    /**
     * Two instances back the header grid and the sticky grid; both read menuList directly, so
     * notifying them is enough after loadMenuList replaces it.
     */
    private class CatHeadAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CatHeadViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }

        public CatHeadViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the cell's root XML layout attributes are not applied
            // and the grid's layout manager supplies default layout params.
            View catHeadItemView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_cat_head_item, null, false);
            CatHeadViewHolder catHeadViewHolder = new CatHeadViewHolder(catHeadItemView);
            return catHeadViewHolder;
        }

        public void bindHolder(CatHeadViewHolder holder, int position) {
            final HomeMenu item = menuList.get(position);

            // A non-empty thumb URL is loaded with Glide; otherwise the menu's local icon resource
            // is shown.
            if (ValidationUtils.isNotEmptyValue(item.getThumb())) {
                Glide.with(getActivity()).load(item.getThumb()).into(holder.icon);
            } else {
                holder.icon.setImageResource(item.getIconRes());
            }
            holder.titleText.setText(item.getTitle());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An item whose title equals the literal 更多 opens the icon manager and then
                    // still goes through the type switch below.
                    if ("更多".equals(item.getTitle())) {
                        AppNavigator.startActivity(getActivity(), IconManagerActivity.class);
                        TCAgent.onEvent(getContext(), "moreLable");
                    }

                    // Type "1" reports the category and opens it through handleTypeClick; "2"
                    // opens RecommendCatContentActivity with relation_id as "type"; "3" opens the
                    // tag page with relation_id as "tag_id". Any other type does nothing more.
                    switch (item.getType()) {
                        case "1":
                            reportCategoryClick(item.getRelation_id());
                            AppNavigator.handleTypeClick(getActivity(), item.getTitle(), item.getRelation_id());

                            break;
                        case "2":
                            Bundle bundle = new Bundle();
                            bundle.putString("title", item.getTitle());
                            bundle.putString("type", item.getRelation_id());
                            AppNavigator.startActivityWithBundle(getActivity(), RecommendCatContentActivity.class, bundle);
                            break;
                        case "3":
                            bundle = new Bundle();
                            bundle.putString("tag_id", item.getRelation_id());
                            bundle.putString("tagname", item.getTitle());
                            AppNavigator.startActivityWithBundle(getContext(), TagGameActivity.class, bundle);
                            break;
                        default:
                            break;
                    }


                }
            });

        }
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action throws inside the try and is only printed.
            try {
                String action = intent.getAction();
                action.equals(Constants.userCatTag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
