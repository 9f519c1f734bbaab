/*
 * Shows the details tab for one app and sends taps on its parts to other screens. onCreateView
 * inflates the layout once and hands back the same view tree on later calls. onActivityCreated
 * restores appInfo from the saved bundle, looks up the child views in initViews, fills them
 * through bindData and bindApp, and starts loadSameGroups when the app has an ID. appInfo,
 * currentApp, activityId and infomationId are set while binding and read later by onClick,
 * toggleDescription and onReload. Server responses arrive through BaseCallback and install new
 * adapters on the related-games list and the publisher recycler.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.download.contentProgres.DownProgressHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CompanyContentPagerActivity;
import com.norrifen.modifysbapp.activity.GameGiftDetailsActivity;
import com.norrifen.modifysbapp.activity.InformationAllActivity;
import com.norrifen.modifysbapp.activity.InformationAvticity;
import com.norrifen.modifysbapp.activity.SysActivityActivity;
import com.norrifen.modifysbapp.adapter.ContentImgAdapter;
import com.norrifen.modifysbapp.adapter.DownloadGridAdapter;
import com.norrifen.modifysbapp.adapter.GiftDialogAdapter;
import com.norrifen.modifysbapp.adapter.RRecommendItemThreeAdapter;
import com.norrifen.modifysbapp.adapter.RelatedAdapter;
import com.norrifen.modifysbapp.adapter.SearchMultiAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppGroup;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.GiftInfo;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.CustomHorizontalScrollView;
import com.norrifen.modifysbapp.view.BaseFlowLayout;
import com.norrifen.modifysbapp.view.GlideRoundTransform;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Details tab for one app: screenshots, gifts, event banner, description, version info, publisher,
 * news entry and related-game groups. Everything is driven by the AppInfo held in appInfo.
 */
public class ContenDetailsFragment extends Fragment implements View.OnClickListener, GiftDialogAdapter.GiftItemListener, LoadDataErrorLayout.ReloadListener {


    LinearLayout ll_content;
    TextView tv_title;
    private LinearLayout ll_information;
    private ImageView informationImage;
    private TextView tvDataNum;
    private TextView tvInformation;
    private TextView contentMsgTv;
    private LinearLayout changshangLayout;
    private TextView changshangNameTv;
    private ListView detailListView;
    private TextView tvVersion;
    private TextView tvUpdatatime;
    private TextView tvContentTag;
    private LinearLayout add_label;
    private BaseFlowLayout tag_layout;

    private LinearLayout ll_contentInfo;

    private TextView tv_content;

    private TextView tv_more;

    private CustomHorizontalScrollView imageScrollView;

    private CommentListLayout commentListLayout;

    private CommentListLayout commentsLayout;

    private TextView giftTitle;

    private View giftLine;

    private ImageView huodongImageView;

    private View huodongLine;

    private LinearLayout changshangLayoutL;
    private RelativeLayout changshangTitlelayout;
    private RecyclerView changshangRecycleerView;
    private RecyclerView content_imgs_recyclerview;

    private LinearLayout infoLayout;
    private LinearLayout headLayout;
    private LinearLayout labelLayout;

    private Dialog giftDialog;
    private View giftNoGoldDialogView;
    private View emptyView;

    private SearchMultiAdapter searchMultiAdapter;

    GridView gridView;
    private LoadDataErrorLayout loadErrorLayout;
    DownloadGridAdapter adapter;
    /**
     * Banner target read from the activity_arr JSON in bindApp and sent by the banner click; it
     * stays null until a banner has been bound.
     */
    private String activityId;
    private String activityIcon;
    /**
     * News id read from the zixun_arr JSON in bindApp and sent when the news entry is tapped.
     */
    String infomationId;
    /**
     * The app being shown. bindApp reassigns it to the object it binds, and onReload rebinds from
     * it.
     */
    AppInfo appInfo, moreG;
    /**
     * Set by bindApp to the same object as appInfo. toggleDescription and the content_msg_tv click
     * read it, so both do nothing useful before the first bind.
     */
    public AppInfo currentApp;
    boolean isMoreVisible = true;

    private TextView appName, openText;
    ProgressBar progressBar;
    DownContentD downContentD;
    DownProgressHolder holder;
    List<AppBean> recommendItems;
    RRecommendItemThreeAdapter recommedItemAdapter;
    /**
     * Screenshot URLs split from the app's img string in bindApp. The list is a fixed-size view
     * over arrayStr, as Arrays.asList returns.
     */
    List<String> strList;
    String[] arrayStr;
    /**
     * Starts false, so the first tap on the description expands it.
     */
    boolean isExpand;

    private TextView failTextView;

    private static List<AppInfo> listApp = new ArrayList<>();

    private List<AppInfo> appList;

    /**
     * Shared with the RelatedAdapter built in loadSameGroups. It is cleared before a successful
     * response adds groups, so the adapter shows only the latest response.
     */
    private List<AppGroup> groupList = new ArrayList<>();

    private ViewPager viewPager;

    /**
     * Kept across onCreateView calls so the layout is inflated once per fragment instance and
     * keeps the data bound into it.
     */
    private View view;

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so after
     * recreation only appInfo comes back (through the saved bundle). downContentD, progressBar and
     * viewPager stay null.
     */
    public ContenDetailsFragment(){};

    /**
     * Arguments passed here are not saved by the framework. Only appInfo is written to the saved
     * state, in onSaveInstanceState.
     */
    @SuppressLint("ValidFragment")
    public ContenDetailsFragment(AppInfo appInfo, DownContentD downContentD, ProgressBar progressBar, ViewPager viewPager) {
        this.appInfo = appInfo;
        this.downContentD = downContentD;
        this.progressBar = progressBar;
        this.viewPager = viewPager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates on the first call only. Later calls reuse the tree, including text, adapters
        // and visibility already set.
        if(view == null) {
            view = inflater.inflate(R.layout.conten_details_fragment, null, false);
        }
        // A reused view can still be attached to the container from an earlier onCreateView.
        // ViewGroup throws IllegalStateException when given a child that already has a parent, so
        // it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Any exception in this method is caught and printed, so a null appInfo leaves the tab unbound
     * instead of crashing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A restored app replaces whatever the constructor set. After recreation through the
            // no-argument constructor, this bundle is the only source of appInfo.
            if (savedInstanceState != null) {
                appInfo = (AppInfo) savedInstanceState.getSerializable("app");
            }
            // Must run before bindData, because bindApp writes into the view fields that initViews
            // assigns.
            initViews();
            bindData(appInfo);
            // The related-games request is keyed by app ID. Without an ID the related list is
            // never given an adapter.
            if (ValidationUtils.isNotEmpty(appInfo.getAppID())) {
                loadSameGroups();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "app" must match the one read back in onActivityCreated.
        outState.putSerializable("app", appInfo);
    }

    private void bindData(AppInfo appInfo) {
        try {
            // Every branch calls bindApp, so the chain only decides whether binding happens. An
            // apkid of "wandou", "H5" or empty binds. Any other apkid binds only when
            // getIsBaiduApp is non-empty; otherwise the views keep their layout defaults.
            if ("wandou".equals(appInfo.getApkid())) {
                bindApp(appInfo);
            } else if ("H5".equals(appInfo.getApkid())) {
                bindApp(appInfo);
            } else if (ValidationUtils.isEmpty(appInfo.getApkid())) {
                bindApp(appInfo);
            }else if (ValidationUtils.isNotEmpty(appInfo.getIsBaiduApp())) {
                bindApp(appInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after loadRecommendApps has succeeded. This redraws its rows
        // when the fragment returns to the foreground.
        if (recommedItemAdapter != null){
            recommedItemAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        // All lookups search under the field view, so onCreateView must have run first.
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(view, R.id.load_data_error_layout);
        loadErrorLayout.setReLoadBtnListener(this);

        imageScrollView = (CustomHorizontalScrollView) ViewUtil.findChildView(view, R.id.content_details_image_listview);

        ll_contentInfo = (LinearLayout) ViewUtil.findChildView(view, R.id.content_lv);
        tv_content = (TextView) ViewUtil.findChildView(view, R.id.content_tv);
        tv_more = (TextView) ViewUtil.findChildView(view, R.id.content_detail_more_tv);
        add_label = (LinearLayout) ViewUtil.findChildView(view, R.id.add_label);
        tag_layout = (BaseFlowLayout) ViewUtil.findChildView(view, R.id.tag_all);

        // Inflated from the activity as a standalone view, not attached to this fragment's layout.
        giftNoGoldDialogView = (View) ViewUtil.inflateLayout(this.getActivity(), R.layout.gamegift_nogold_dialog);
        commentListLayout = (CommentListLayout) ViewUtil.findChildView(view, R.id.content_gifts_layout);
        giftTitle = (TextView) ViewUtil.findChildView(view, R.id.content_gift_tv);

        huodongImageView = (ImageView) ViewUtil.findChildView(view, R.id.content_huodong_iv);
        huodongImageView.setOnClickListener(this);

        // The container, the text and the "more" label all call toggleDescription, so a tap on any
        // of them flips the expanded state.
        ll_contentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });

        ll_content = (LinearLayout) ViewUtil.findChildView(view, R.id.lv_content);
        tv_title = (TextView) ViewUtil.findChildView(view, R.id.lv_content_title);
        tvVersion = (TextView) ViewUtil.findChildView(view, R.id.tv_version);
        tvUpdatatime = (TextView) ViewUtil.findChildView(view, R.id.tv_updatatime);
        tvContentTag = (TextView) ViewUtil.findChildView(view, R.id.tv_contentTag);

        ll_information = (LinearLayout) ViewUtil.findChildView(view, R.id.lv_information);
        // ll_information, contentMsgTv, changshangNameTv, changshangTitlelayout and
        // huodongImageView all go to this fragment's onClick, which tells them apart by view id.
        ll_information.setOnClickListener(this);

        // These three are searched inside ll_information rather than the whole layout.
        informationImage = (ImageView) ViewUtil.findChildView(ll_information, R.id.iamge_information);
        tvDataNum = (TextView) ViewUtil.findChildView(ll_information, R.id.tv_data_num);

        tvInformation = (TextView) ViewUtil.findChildView(ll_information, R.id.tv_content_if);

        contentMsgTv  = (TextView) ViewUtil.findChildView(view, R.id.content_msg_tv);
        contentMsgTv.setOnClickListener(this);

        giftLine = (View) ViewUtil.findChildView(view, R.id.content_gift_line_view);
        huodongLine = (View) ViewUtil.findChildView(view,R.id.content_huodong_line_view);

        changshangNameTv = (TextView) ViewUtil.findChildView(view, R.id.changshang_name_tv);
        changshangLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.changshang_layout);
        changshangNameTv.setOnClickListener(this);
        changshangRecycleerView = (RecyclerView) ViewUtil.findChildView(view,R.id.content_recyclerview);
        changshangTitlelayout = (RelativeLayout) ViewUtil.findChildView(view,R.id.content_changshang_title_layout);
        changshangLayoutL = (LinearLayout) ViewUtil.findChildView(view,R.id.content_changshang_layout);
        changshangTitlelayout.setOnClickListener(this);

        content_imgs_recyclerview = (RecyclerView) ViewUtil.findChildView(view,R.id.content_imgs_recyclerview);


        // Each RecyclerView gets its own LayoutManager instance, because RecyclerView rejects a
        // LayoutManager that is already attached to another one.
        LinearLayoutManager linearLayouManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);

        changshangRecycleerView.setLayoutManager(linearLayouManager);

        LinearLayoutManager healthLinearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        content_imgs_recyclerview.setLayoutManager(healthLinearLayoutManager);


        detailListView = (ListView) ViewUtil.findChildView(view, R.id.content_detail_listview);

    }

    private void bindApp(AppInfo app) {
        try {
            // Both fields point at the bound object, so onClick, toggleDescription and onReload
            // see the latest app.
            this.currentApp = app;
            this.appInfo = app;
            // Hides the error layout so a successful rebind from onReload clears a previous
            // failure screen.
            loadErrorLayout.hide();


            // Empty apkid means a comma-separated img string. Otherwise entries are separated by
            // "|", which split treats as regex alternation, so it is escaped to match the literal
            // bar. Example: "a.jpg|b.jpg" gives ["a.jpg", "b.jpg"]. A null img throws here, and
            // the catch below skips the rest of the binding.
            if (ValidationUtils.isEmpty(app.getApkid())) {
                arrayStr = app.getImg().split(",");
                //将数组转换为集合
                strList = Arrays.asList(arrayStr);
            } else {
                arrayStr = app.getImg().split("\\|");
                strList = Arrays.asList(arrayStr);
            }

            // thwartwise "1" sets a 162dp screenshot row and any other non-empty value sets 210dp,
            // both full width. An empty value keeps the height from the layout.
            if (ValidationUtils.isNotEmpty(app.getThwartwise())) {
                // The cast requires the recycler's parent to be a LinearLayout.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) content_imgs_recyclerview.getLayoutParams();
                if ("1".equals(app.getThwartwise())) {
                    linearParams.height = FileSizeUtils.dipToPx(getActivity(), 162.0F);
                    linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                } else {
                    linearParams.height = FileSizeUtils.dipToPx(getActivity(), 210.0F);
                    linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                }
                content_imgs_recyclerview.setLayoutParams(linearParams);
            }

            ContentImgAdapter adapter = new ContentImgAdapter(getActivity(), strList, app);

            content_imgs_recyclerview.setAdapter(adapter);

            // Gift title and divider are shown only when the list has items; otherwise they keep
            // their layout visibility.
            if (ValidationUtils.hasItems(app.getGift_arr())){
                giftTitle.setVisibility(View.VISIBLE);
                giftLine.setVisibility(View.VISIBLE);

                // Declared final so the click listener can capture it. A click index points into
                // the same list the adapter was given.
                final List<GiftInfo> giftList = app.getGift_arr();
                GiftDialogAdapter giftAdapter = new GiftDialogAdapter(getActivity(),app.getAppID());
                commentListLayout.setAdapter(giftAdapter);
                giftAdapter.setGifts(giftList);
                giftAdapter.refresh();

                commentListLayout.setItemClickListener(new CommentListLayout.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        Bundle bundle = new Bundle();
                        // The gift id goes under the key "gifId", which the details screen reads.
                        bundle.putString("gifId", giftList.get(index).getHaoid());
                        AppNavigator.startActivityWithBundle(getActivity(), GameGiftDetailsActivity.class,bundle);
                    }
                });
            }

            // 添加活动信息
            if (ValidationUtils.isEmpty(app.getActivity_have())) {
                // An empty or "0" flag hides the banner. Any other value shows it and its divider,
                // then parses activity_arr for the icon and id.
                huodongImageView.setVisibility(View.GONE);
            } else if ("0".equals(app.getActivity_have())) {
                huodongImageView.setVisibility(View.GONE);
            } else {
                huodongImageView.setVisibility(View.VISIBLE);
                huodongLine.setVisibility(View.VISIBLE);
                JSONObject jsonObject = JSON.parseObject(app.getActivity_arr());
                activityIcon = jsonObject.getString("activity_icon");
                // Kept for onClick, which passes it to SysActivityActivity when the banner is
                // tapped.
                activityId = jsonObject.getString("activity_id");

                // Loads the icon with rounded corners, shows gray_bg if loading fails, and skips
                // the fade animation.
                Glide.with(getActivity()).load(activityIcon)
                        .transform(new GlideRoundTransform(getActivity()))
                        .error(R.drawable.gray_bg).dontAnimate().into(huodongImageView);

            }

            // Empty fields are replaced with "" so the concatenation below never inserts the word
            // null when a field is null.
            if (ValidationUtils.isEmpty(app.getUpdateinfo())) {
                app.setUpdateinfo("");
            }
            if (ValidationUtils.isEmpty(app.getIntro())) {
                app.setIntro("");
            }


            // Update notes come first, then the intro, and the combined text is rendered as HTML.
            // toggleDescription renders the same concatenation.
            ViewUtil.setHtmlText(tv_content, Html.fromHtml(app.getUpdateinfo() + app.getIntro()));

            // A missing version hides the version line and also the whole ll_content block with
            // its title. In that case the update time and tag inside it are not visible either.
            if (!ValidationUtils.isEmpty(app.getVersion())) {
                tvVersion.setText("版本号: " + app.getVersion());
            } else {
                tvVersion.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
                ll_content.setVisibility(View.GONE);
            }

            if (!ValidationUtils.isEmpty(app.getUpdatetime())) {
                tvUpdatatime.setText("更新时间: " + app.getUpdatetime());
            } else {
                tvUpdatatime.setVisibility(View.GONE);
            }

            if (ValidationUtils.isNotEmpty(app.getContentTag())) {
                tvContentTag.setText(app.getContentTag());
            } else {
                tvContentTag.setVisibility(View.GONE);
            }

            if (ValidationUtils.isNotEmpty(app.getChangshang_name())) {
                changshangNameTv.setText(app.getChangshang_name());
            } else {
                changshangLayout.setVisibility(View.GONE);
            }

            // The news entry shows only when zixun is "1" and zixun_arr is non-empty. Every other
            // combination hides it.
            if (ValidationUtils.isEmpty(app.getZixun())) {
                ll_information.setVisibility(View.GONE);
            } else if ("1".equals(app.getZixun())) {
                if (ValidationUtils.isNotEmpty(app.getZixun_arr())) {
                    ll_information.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = JSON.parseObject(app.getZixun_arr());
                    // Saved for the lv_information click, which opens InformationAvticity with it.
                    infomationId = jsonObject.getString("zixun_id");
                    // Loads the thumbnail with gray_bg as placeholder and error image, caches the
                    // source data on disk, and cross-fades it in.
                    Glide.with(getActivity()).load(jsonObject.getString("zixun_thumb"))
                            .placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(informationImage);

                    // The view count is shown with a suffix appended.
                    tvDataNum.setText(jsonObject.getString("zixun_views") + "浏览");

                    tvInformation.setText(jsonObject.getString("zixun_title"));
                } else {
                    ll_information.setVisibility(View.GONE);
                }
            } else {
                ll_information.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches related-game groups for appInfo. A failed request leaves the list empty, since
     * onError does nothing.
     */
    private void loadSameGroups() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Without an app ID the request goes out with no gameid parameter.
        if (ValidationUtils.isNotEmpty(appInfo.getAppID())) {
            params.put("gameid", appInfo.getAppID());
        }
        HttpUtils.request(AppConstants.downGameRecommendPath, params, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = JSON.parseObject(result);
                    // Only error code 0 changes the list. Any other code, or a parse failure
                    // caught below, leaves the previous adapter in place.
                    if (jsonObject.getIntValue("error") == 0) {
                        groupList.clear();
                        // The three groups come from separate keys in the same response. A missing
                        // key or empty array drops that group.
                        List<AppInfo> userdown_game = JSON.parseArray(jsonObject.getString("userdown_game"), AppInfo.class);
                        List<AppInfo> game_relation = JSON.parseArray(jsonObject.getString("game_relation"), AppInfo.class);
                        List<AppInfo> changshang_game = JSON.parseArray(jsonObject.getString("changshang_game"), AppInfo.class);
                        // The first group also needs the app's title, which becomes its header.
                        if (ValidationUtils.hasItems(userdown_game) && ValidationUtils.isNotEmpty(appInfo.getTitle())) {
                            // Groups are added in a fixed order with type codes "0", "1" and "2".
                            // groupList is cleared first, so each successful response replaces
                            // its contents.
                            groupList.add(new AppGroup(appInfo.getTitle(), "0", userdown_game));
                        }
                        if (ValidationUtils.hasItems(game_relation)) {
                            groupList.add(new AppGroup(getString(R.string.same_game), "1", game_relation));
                        }
                        if (ValidationUtils.hasItems(changshang_game)) {
                            groupList.add(new AppGroup(getString(R.string.content_same_company), "2", changshang_game));
                        }


                        // A new adapter is built for each successful response and given the
                        // publisher id along with the groups.
                        RelatedAdapter adapter = new RelatedAdapter(getActivity(), groupList, appInfo.getChangshang_id());
                        detailListView.setAdapter(adapter);
                        adapter.setListener(new RelatedAdapter.OnRelatedClickListener() {
                            @Override
                            public void onItemClick(AppInfo app) {
                                // The current activity is finished before opening the tapped app,
                                // so this details screen does not stay underneath the new one.
                                // getActivity still returns the activity here, because finish only
                                // schedules its teardown.
                                getActivity().finish();
                                AppNavigator.handleAppClick(app, getActivity());
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    private void loadRecommendApps(String changshangId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Requests only the first page of the publisher's games.
        params.put("changshang_id", changshangId);
        params.put("page", 1);
        HttpUtils.request(AppConstants.changshangGamePath, params, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getIntValue("error") == 0) {
                        JSONObject dataObject = JSON.parseObject(jsonObject.getString("data"));
                        final List<AppInfo> lists = JSON.parseArray(dataObject.getString("game"), AppInfo.class);
                        // The count is checked before the current app is removed. For example, a
                        // publisher with two games, one of them this app, still shows the section
                        // with a single card. With fewer than two games the section is hidden and
                        // no adapter is set.
                        if (lists.size() < 2) {
                            changshangLayoutL.setVisibility(View.GONE);
                            return;
                        } else {
                            changshangLayoutL.setVisibility(View.VISIBLE);
                        }
                        // i is stepped back after each removal so the element that moves into slot
                        // i is checked too. For list [A, A, B] with A current, both copies of A
                        // are removed and only B remains.
                        for (int i = 0; i < lists.size(); i++) {
                            if (appInfo.getAppID().equals(lists.get(i).getAppID())) {
                                lists.remove(i--);
                            }
                        }
                        recommedItemAdapter = new RRecommendItemThreeAdapter(getActivity(), lists);
                        changshangRecycleerView.setAdapter(recommedItemAdapter);
                        recommedItemAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {

                            @Override
                            public void onViewClick(View view, int pos) {

                            }

                            @Override
                            public void onStringClick(String isOpen, int pos) {
                                // Finishes this screen before opening the tapped game, as in
                                // loadSameGroups. pos indexes the filtered lists that the adapter
                                // was given.
                                getActivity().finish();
                                AppNavigator.handleAppClick(lists.get(pos), getActivity());
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click. Each branch fills in the key its target screen reads.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.content_huodong_iv:
                bundle.putString("activityId", activityId);
                AppNavigator.startActivityWithBundle(getActivity(), SysActivityActivity.class,bundle);
                break;
            // The publisher title row and the publisher name open the same company screen, and
            // only when changshang_id is non-empty.
            case R.id.content_changshang_title_layout:
                if (ValidationUtils.isNotEmpty(appInfo.getChangshang_id())) {
                    bundle.putString("companyId", appInfo.getChangshang_id());
                    AppNavigator.startActivityWithBundle(getActivity(), CompanyContentPagerActivity.class, bundle);
                }
                break;
            case R.id.changshang_name_tv:
                if (ValidationUtils.isNotEmpty(appInfo.getChangshang_id())) {
                    bundle.putString("companyId", appInfo.getChangshang_id());
                    AppNavigator.startActivityWithBundle(getActivity(), CompanyContentPagerActivity.class, bundle);
                }
                break;
            case R.id.lv_information:
                // infomationId was set in bindApp. The entry is hidden unless that happened, so a
                // tap here follows a bind.
                bundle.putString("newsId", infomationId);
                AppNavigator.startActivityWithBundle(getActivity(), InformationAvticity.class, bundle);
                break;
            case R.id.content_msg_tv :
                // Reads currentApp, which is set only by bindApp.
                bundle.putString("appId", currentApp.getAppID());
                AppNavigator.startActivityWithBundle(getActivity(), InformationAllActivity.class, bundle);
                break;
        }
    }

    /**
     * 展开收缩详情
     */
    private void toggleDescription() {
        // Does nothing until bindApp has set currentApp.
        if (ValidationUtils.isNotEmpty(currentApp)) {
            if (!isExpand) {
                isExpand = true;
                // Expanding removes the line limit and hides the "more" label. Collapsing restores
                // a 4-line limit and shows it again. Both branches re-render the same HTML text
                // after changing the limit.
                tv_content.setMaxLines(Integer.MAX_VALUE);
                tv_more.setVisibility(View.GONE);
                ViewUtil.setHtmlText(tv_content, Html.fromHtml(currentApp.getUpdateinfo() + currentApp.getIntro()));
            } else {
                isExpand = false;
                tv_content.setMaxLines(4);
                tv_more.setVisibility(View.VISIBLE);
                ViewUtil.setHtmlText(tv_content, Html.fromHtml(currentApp.getUpdateinfo() + currentApp.getIntro()));
            }
        }
    }

    @Override
    public void onReload() {
        // The reload button rebinds from the stored appInfo without a new request. loadSameGroups
        // is not run again, so the related list stays as it was.
        bindData(appInfo);
    }

    @Override
    public void onItemClick(int pos) {

    }
}
