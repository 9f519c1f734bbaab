/*
 * Shows the detail screen for one AppInfo taken from the launch intent: header fields, three
 * fragment pages in a ViewPager with clickable tab labels, a download progress control, and
 * dialogs for reporting and third-party account binding. onCreate binds the views first. It then
 * either binds the intent's app directly or, when the app's getIsBaiduApp value is non-empty,
 * fetches details by package name through BaiduAppApi and binds the parsed result. The currentApp
 * field is shared by the click handlers, the download setup, onResume and saved state. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, and it shows a red dot when a
 * download action arrives.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.download.contentProgres.DownProgressHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.appcontent.ContenDetailsFragment;
import com.norrifen.modifysbapp.fragment.appcontent.ContentCommentFragment;
import com.norrifen.modifysbapp.fragment.appcontent.ContentRecommendFragment;
import com.norrifen.modifysbapp.view.StickyNavLayout;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.MyRadioGroup;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One click handler serves the header, share, binding, report and download-manager views; the
 * clicked view's id picks the branch in onClick.
 */
public class AppContentPagerActivityorWandou extends ContentBaseActivity implements View.OnClickListener {

    private ImageView shareIcon;
    private RelativeLayout headReturnLayout, downLayout;
    private TextView guideTabOne, guideTabTwo, guideTabThree, titleText, backShareText, descText;
    private TextView playingText, downCountText, fileSizeText, shareQqText, qqZoneShareText;
    private TextView weixinShareText, weixinZoneShareText;
    private TextView guideTabFour, reportTv, scoreText, sendReportTv;
    private FrameLayout guideFrameFour;
    private TextView briefText, bindQqTv, bindWeixinTv, bindCancelTv;
    /**
     * Index of the selected pager page; onPageSelected writes it and then switches on it.
     */
    private int currentPage;
    private View shareView, reportView, bindView;
    private Dialog shareDialog, reportDialog, bindDialog;
    private ImageView iconImage, collectionIcon, commentIcon, redPointIcon, closeIcon;
    LinearLayout extraLayout;
    private ViewPager pager;
    private ArrayList<Fragment> fragmentList;
    private TextView tabWidthText;
    SHARE_MEDIA shareQq = SHARE_MEDIA.QQ;
    SHARE_MEDIA shareWeixin = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA shareQzone = SHARE_MEDIA.QZONE;
    SHARE_MEDIA shareWeixinCircle = SHARE_MEDIA.WEIXIN_CIRCLE;

    /**
     * firstReport stays true until the first report tap builds reportDialog; later taps reuse that
     * dialog.
     */
    private boolean pendingFlag = true, firstReport = true;

    private LoadDataErrorLayout errorLayout;
    private RatingBar scoreBar;
    private DownContentD downloadProgress;
    private DownProgressHolder contentProgressHelper;
    private EditText reportEdit;
    private MyRadioGroup reasonGroup;
    private RadioButton reasonRadio1, reasonRadio2, reasonRadio3, reasonRadio4, reasonRadio5, reasonRadio6;
    /**
     * Issue code sent with a report, from "1" to "6". It starts at "1" to match reasonRadio1,
     * which bindViews checks, and the radio group listener updates it.
     */
    private String reasonType = "1";
    /**
     * Replaced in onCreate by the intent's "other" extra, which is null when that extra is absent.
     */
    String otherSource = "";
    private LinearLayout broadcastLayout;
    private TextView broadcastText;
    private StickyNavLayout stickyLayout;
    /**
     * Receives OAuth results from the doOauthVerify calls in onClick for both binding buttons.
     * Completion and error both dismiss bindDialog; start and cancel do nothing.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        } // 授权开始的回调

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            bindDialog.dismiss();
            Log.e("map", data.toString());
            // third_id and type stay null for any platform other than the two checked. For QQ,
            // type is "2" and for WEIXIN it is "1"; in both cases third_id is the "access_token"
            // entry of the returned map.
            String third_id = null, type = null;
            if (SHARE_MEDIA.QQ.equals(platform)) {
                third_id = data.get("access_token");
                type = "2";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                third_id = data.get("access_token");
                type = "1";
            }
            LogUtil.log("token", third_id);
            // Passes the token and type, shareApp's app ID and the fixed value "998" to
            // ListViewUtil.bindThirdParty.
            ListViewUtil.bindThirdParty(AppContentPagerActivityorWandou.this, shareApp.getAppID(), third_id, type, "998");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            bindDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.content_other_layout);
        // Restores the app saved by onSaveInstanceState. When the intent check below passes, the
        // intent's app replaces it.
        if (savedInstanceState != null) {
            currentApp = (AppInfo) savedInstanceState.getSerializable("app");
        }
        ListViewUtil.setupStatusBar(AppContentPagerActivityorWandou.this);
        // Views must be bound before bindAppInfo and setupDownload, because both read and write
        // the fields assigned here.
        bindViews();
        // finish() does not return from this method, so even without an intent the receiver below
        // is still registered, and onDestroy later unregisters it.
        if (!ValidationUtils.isEmptyValue(getIntent())) {
            otherSource = getIntent().getStringExtra("other");
            currentApp = (AppInfo) getIntent().getSerializableExtra("app");
            currentApp.setEvery_one_down("");
            // A non-empty getIsBaiduApp value means the header is filled later, from
            // loadBaiduApp's callback; otherwise the intent's data is bound now. In both cases
            // setupDownload runs with the intent's app, not the fetched one.
            if (ValidationUtils.isNotEmptyValue(currentApp.getIsBaiduApp())) {
                loadBaiduApp(currentApp.getPackName());
            } else {
                bindAppInfo(currentApp);
            }
            setupDownload(currentApp);
        } else {
            finish();
        }
        actionReceiver = new ActionReceiver();
        // Listens for AppConstants.downAppTag so the red dot can appear while the screen is open.
        ReceiverUtils.registerActions(this, actionReceiver, AppConstants.downAppTag);
    }

    /**
     * Creates the progress holder only once, because onResume calls this method again and the
     * existing holder is reused. It then binds the app to the progress view and its inner bar, and
     * installs click handling with the pager and the fixed "1" argument. Any exception is printed
     * and ignored, which leaves the download control as it was.
     */
    public void setupDownload(AppInfo app) {
        try {
            if (ValidationUtils.isEmptyValue(contentProgressHelper)) {
                contentProgressHelper = new DownProgressHolder();
            }
            contentProgressHelper.bindProgress(this, app, downloadProgress, downloadProgressBar);
            downloadProgress.setOnClick(pager, app, contentProgressHelper, this, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from app, hides or shows the broadcast strip, attaches the download-start
     * listener and builds the pages. It runs either from onCreate with the intent's app or from
     * loadBaiduApp's callback with the parsed app, so the fragments receive whichever app was
     * bound.
     */
    private void bindAppInfo(AppInfo app) {
        // INVISIBLE keeps the share icon's space in the header, while GONE removes the collection
        // icon from layout.
        shareIcon.setVisibility(View.INVISIBLE);
        collectionIcon.setVisibility(View.GONE);
        // Shows the gray background while the icon loads and if loading fails;
        // DiskCacheStrategy.SOURCE caches the original downloaded image.
        Glide.with(this).load(app.getIcon()).placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade().into(iconImage);

        guideTabTwo.setText("评论");
        ViewUtil.setTextIfChanged(titleText, app.getTitle());
        ViewUtil.setTextIfChanged(briefText, app.getBriefContent());
        ViewUtil.setTextIfChanged(fileSizeText, app.getShowFileSize());
        try {
            // getDownSize must parse as a long. A value such as "abc" makes Long.valueOf throw
            // NumberFormatException; the trace is printed and binding continues with the count
            // text unchanged. The inner catch returns only if printing the trace itself throws.
            ViewUtil.setTextIfChanged(downCountText, FileSizeUtils.formatCount(Long.valueOf(app.getDownSize()).longValue()) + "次下载");
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }

        try {
            // With no tip text, the strip is measured with UNSPECIFIED specs to get its natural
            // height, and that height is taken off the sticky layout's top view height before the
            // strip is hidden. For example, a top height of 600 and a strip height of 80 leave
            // 520. Measuring is needed first because the measured height is unset before layout.
            if (ValidationUtils.isEmptyValue(app.getTips())) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                broadcastLayout.measure(w, h);
                stickyLayout.setmTopViewHeight(stickyLayout.getmTopViewHeight() - broadcastLayout.getMeasuredHeight());
                broadcastLayout.setVisibility(View.GONE);
            } else {
                broadcastLayout.setVisibility(View.VISIBLE);
                broadcastText.setText(app.getTips());
            }
            // Runs when a download starts. If the "content_open" preference is true and the app
            // has none of the listed markers (getIsBaiduApp "y", getIsTencentApp "1", apkid
            // "wandou" or "H5"), it opens the app by package name and ID.
            downloadProgress.setIcontentDownListener(new DownContentD.OnDownloadStartListener() {
                @Override
                public void onDownloadStart(AppInfo appInfo) {
                    if (PrefsUtils.getBoolean("content_open") && (!"y".equals(appInfo.getIsBaiduApp()) && !"1".equals(appInfo.getIsTencentApp()) && !"wandou".equals(appInfo.getApkid())
                            && !"H5".equals(appInfo.getApkid()))) {
                        ListViewUtil.openApp(getApplication(), appInfo.getPackName(), appInfo.getAppID());
                    }
                }
            });
            // Pages are built last, so an exception earlier in this try block leaves the pager
            // without an adapter.
            initFragments(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "app" key that onCreate reads back from savedInstanceState.
        outState.putSerializable("app", currentApp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregister(this, actionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The red dot is visible only while getPendingDownloads finds something in the download
        // manager's current list; each resume re-checks it.
        if (!ValidationUtils.isEmptyValue(ListViewUtil.getPendingDownloads(DownloadManager.getInstance().getDownloadList()))) {
            redPointIcon.setVisibility(View.VISIBLE);
        } else {
            redPointIcon.setVisibility(View.GONE);
        }
        // pager is set in bindViews, so this check passes on every resume after a successful
        // onCreate and binds the download state again with the existing holder.
        if (!ValidationUtils.isEmptyValue(currentApp) && !ValidationUtils.isEmptyValue(pager)) {
            setupDownload(currentApp);
        }
    }

    LinearLayout bottomLayout;
    LinearLayout tagAllLayout;
    String title;
    String extraText;
    RelativeLayout topViewLayout;
    ProgressBar downloadProgressBar;
    String defaultHub;
    AppInfo shareApp;
    AppInfo cachedApp;
    /**
     * The app this screen shows; clicks, saving and resume all read it.
     */
    public AppInfo currentApp;
    String extraName;
    String extraId;
    ContenDetailsFragment detailsFragment;
    ContentCommentFragment commentFragment;
    ContentRecommendFragment recommendFragment;

    /**
     * Looks up every view and inflates the report and binding dialog layouts once; those dialogs
     * are shown later from onClick. It also wires the listeners, and it must run after
     * setContentLayout and before anything that uses these fields.
     */
    private void bindViews() {
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);

        guideTabOne = (TextView) findViewById(R.id.tv_guid1);
        guideTabTwo = (TextView) findViewById(R.id.tv_guid2);
        guideTabThree = (TextView) findViewById(R.id.tv_guid3);
        guideTabFour = (TextView) findViewById(R.id.tv_guid4);

        guideFrameFour = (FrameLayout) findViewById(R.id.fr_guid4);

        // Each tab jumps to a fixed page index. Index 3 has no page, because initFragments adds
        // three fragments and hides the fourth tab.
        guideTabOne.setOnClickListener(new PageClickListener(0));
        guideTabTwo.setOnClickListener(new PageClickListener(1));
        guideTabThree.setOnClickListener(new PageClickListener(2));
        guideTabFour.setOnClickListener(new PageClickListener(3));


        headReturnLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.content_head_return_layou);
        collectionIcon = (ImageView) ViewUtil.findActivityView(this, R.id.content_layout_top_collection_icon_iv);
        shareIcon = (ImageView) ViewUtil.findActivityView(this, R.id.content_pager_share_layou);
        topViewLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.id_stickynavlayout_topview);
        titleText = (TextView) ViewUtil.findChildView(topViewLayout, R.id.home_item_TitleTv);
        fileSizeText = (TextView) ViewUtil.findChildView(topViewLayout, R.id.home_item_app_file_size_tv);
        briefText = (TextView) ViewUtil.findChildView(topViewLayout, R.id.home_item_ContentInfoTV);
        downCountText = (TextView) ViewUtil.findChildView(topViewLayout, R.id.home_item_app_down_count_tv);
        iconImage = (ImageView) ViewUtil.findChildView(topViewLayout, R.id.home_item_IconIV);

        tagAllLayout = (LinearLayout) ViewUtil.findChildView(topViewLayout, R.id.tag_all);
        downloadProgress = (DownContentD) ViewUtil.findActivityView(this, R.id.down_progresBar);
        // The horizontal bar inside the download view; both are handed to bindProgress in
        // setupDownload.
        downloadProgressBar = (ProgressBar) ViewUtil.findChildView(downloadProgress, R.id.horizontal_indeterminate);

        pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        ViewUtil.setClickListener(headReturnLayout, this);
        ViewUtil.setClickListener(collectionIcon, this);
        ViewUtil.setClickListener(shareIcon, this);
        // The share buttons use this activity as their click listener.
        shareView = ViewUtil.inflateLayout(this, R.layout.share_dialog);
        shareQqText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_qq);
        weixinShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_weixin);
        qqZoneShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_qq_zone);
        weixinZoneShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_weixin_zone);
        backShareText = (TextView) ViewUtil.findChildView(shareView, R.id.tv_back_share);
        shareQqText.setOnClickListener(this);
        weixinShareText.setOnClickListener(this);
        qqZoneShareText.setOnClickListener(this);
        weixinZoneShareText.setOnClickListener(this);
        backShareText.setOnClickListener(this);
        downLayout = (RelativeLayout) findViewById(R.id.content_pager_down_layout);
        downLayout.setOnClickListener(this);
        redPointIcon = (ImageView) findViewById(R.id.content_pager_red_point_iv);

        reportTv = (TextView) findViewById(R.id.content_detail_report_tv);
        reportTv.setOnClickListener(this);
        // Only the content view is made here; the first report tap turns it into a Dialog.
        reportView = ViewUtil.inflateLayout(this, R.layout.report_dialog_layout);
        reportEdit = (EditText) ViewUtil.findChildView(reportView, R.id.report_dialog_et);
        scoreBar = (RatingBar) ViewUtil.findActivityView(this, R.id.content_detail_ratingbar);

        commentIcon = (ImageView) ViewUtil.findActivityView(this, R.id.content_pager_comment_layou);
        commentIcon.setOnClickListener(this);

        bindView = ViewUtil.inflateLayout(this, R.layout.binding_dialog);
        bindCancelTv = (TextView) ViewUtil.findChildView(bindView, R.id.binding_cancel_tv);
        bindCancelTv.setOnClickListener(this);
        bindQqTv = (TextView) ViewUtil.findChildView(bindView, R.id.binding_to_qq);
        bindQqTv.setOnClickListener(this);
        bindWeixinTv = (TextView) ViewUtil.findChildView(bindView, R.id.binding_to_weixin);
        bindWeixinTv.setOnClickListener(this);

        reasonGroup = (MyRadioGroup) ViewUtil.findChildView(reportView, R.id.group);
        closeIcon = (ImageView) ViewUtil.findChildView(reportView, R.id.im_close);
        reasonRadio1 = (RadioButton) ViewUtil.findChildView(reasonGroup, R.id.radio_button1);
        reasonRadio2 = (RadioButton) ViewUtil.findChildView(reasonGroup, R.id.radio_button2);
        reasonRadio3 = (RadioButton) ViewUtil.findChildView(reasonGroup, R.id.radio_button3);
        reasonRadio4 = (RadioButton) ViewUtil.findChildView(reasonGroup, R.id.radio_button4);
        reasonRadio5 = (RadioButton) ViewUtil.findChildView(reasonGroup, R.id.radio_button5);
        reasonRadio6 = (RadioButton) ViewUtil.findChildView(reasonGroup, R.id.radio_button6);
        // Checking the first reason keeps the radio state consistent with reasonType's starting
        // value "1".
        reasonRadio1.setChecked(true);
        sendReportTv = (TextView) ViewUtil.findChildView(reportView, R.id.tv_send_report);
        sendReportTv.setOnClickListener(this);
        // Maps the checked radio to reasonType "1" through "6"; an id matching none of the six
        // leaves the previous value.
        reasonGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == reasonRadio1.getId()) {
                    reasonType = "1";
                } else if (checkedId == reasonRadio2.getId()) {
                    reasonType = "2";
                } else if (checkedId == reasonRadio3.getId()) {
                    reasonType = "3";
                } else if (checkedId == reasonRadio4.getId()) {
                    reasonType = "4";
                } else if (checkedId == reasonRadio5.getId()) {
                    reasonType = "5";
                } else if (checkedId == reasonRadio6.getId()) {
                    reasonType = "6";
                }
            }
        });
        // Closing also clears the typed text, so the next opening starts empty, and hides the
        // keyboard; any exception is printed and ignored.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    reportDialog.dismiss();
                    if (ValidationUtils.isNotEmptyValue(reportEdit)) {
                        reportEdit.setText("");
                    }
                    ListViewUtil.hideKeyboard(reportEdit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        broadcastLayout = (LinearLayout) findViewById(R.id.lv_guangbo);
        broadcastText = (TextView) findViewById(R.id.tv_guangbo);
        stickyLayout = (StickyNavLayout) findViewById(R.id.StickyNavLayout);

        scoreText = (TextView) findViewById(R.id.content_detail_score_tv);
        descText = (TextView) ViewUtil.findActivityView(this, R.id.content_top_des_tv);
        playingText = (TextView) ViewUtil.findActivityView(this, R.id.content_top_down_playing_tv);
    }


    /**
     * Each fragment gets the app and the pager. The list order (details, comments,
     * recommendations) fixes the page indices 0 to 2 that the tabs and onPageSelected use.
     */
    private void initFragments(AppInfo appInfo) {
        fragmentList = new ArrayList<>();
        detailsFragment = new ContenDetailsFragment(appInfo, null, null, pager);
        commentFragment = new ContentCommentFragment(appInfo, null, null, pager);
        recommendFragment = new ContentRecommendFragment(appInfo, null, null, pager);

        fragmentList.add(detailsFragment);
        fragmentList.add(commentFragment);
        fragmentList.add(recommendFragment);

        guideFrameFour.setVisibility(View.GONE);
        guideTabFour.setVisibility(View.GONE);

        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        //设置默认当前页切换
        pager.setCurrentItem(0);
        // The page listener is attached only after setCurrentItem(0), so it never reports that
        // first page; page 0's tab color is set by hand here.
        guideTabOne.setTextColor(getResources().getColor(R.color.head_blue));
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With three pages, a limit of 3 keeps every fragment alive while the user swipes between
        // them.
        pager.setOffscreenPageLimit(3);
    }

    /**
     * Sets the tab text width to a sixth of the screen width.
     */
    public void setTabWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Integer division truncates; a width of 1080 px gives 180, and 1085 px also gives 180.
        int width = displayMetrics.widthPixels / 6;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabWidthText.getLayoutParams();
        layoutParams.width = width;
        tabWidthText.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that OAuth flows started by doOauthVerify can report
        // back to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_to_qq:
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.binding_to_weixin:
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.binding_cancel_tv:
                bindDialog.dismiss();
                break;
            case R.id.content_head_return_layou:
                finish();
                break;
            case R.id.content_pager_down_layout:
                AppNavigator.startActivity(this, AppDownManagerActivity.class);
                break;
            case R.id.content_pager_comment_layou:
                // Opens the comment screen only when the app has a package name and a login token
                // is stored; without a token a toast is shown instead. hub_id comes from the first
                // matching marker: getIsBaiduApp gives "996", getIsTencentApp "997", apkid
                // "wandou" "998", any other apkid "999", and none "0". For example, an app with
                // both flags empty and apkid "wandou" sends "998".
                if (ValidationUtils.isNotEmptyValue(currentApp.getPackName())) {
                    if (ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
                        try {
                            Bundle extras = new Bundle();
                            extras.putString("gameId", currentApp.getAppID());
                            if (ValidationUtils.isNotEmptyValue(currentApp.getIsBaiduApp())) {
                                extras.putString("hub_id", "996");
                            } else if (ValidationUtils.isNotEmptyValue(currentApp.getIsTencentApp())) {
                                extras.putString("hub_id", "997");
                            } else if (ValidationUtils.isNotEmptyValue(currentApp.getApkid())) {
                                if ("wandou".equals(currentApp.getApkid())) {
                                    extras.putString("hub_id", "998");
                                } else {
                                    extras.putString("hub_id", "999");
                                }
                            } else {
                                extras.putString("hub_id", "0");
                            }
                            AppNavigator.startActivityWithBundle(this, CommentActivity.class, extras);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(this, "功能开发中...");
                    }
                }
                break;
            case R.id.content_detail_report_tv:
                // The first tap builds and shows the dialog through DialogUtils.showDialog with 85
                // and centered gravity. Later taps dismiss the dialog if it is showing and then
                // show it again.
                if (firstReport) {
                    firstReport = false;
                    reportDialog = DialogUtils.showDialog(this, reportView, 85, Gravity.CENTER, false);
                } else {
                    if (reportDialog.isShowing()) {
                        reportDialog.dismiss();
                    }
                    reportDialog.show();
                }
                break;
            case R.id.content_detail_without_install_tv:
                // The check is on shareApp, but currentApp is the value passed to LoadActivity
                // under "app".
                if (ValidationUtils.isNotEmptyValue(shareApp)) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("app", currentApp);
                    AppNavigator.startActivityWithBundle(this, LoadActivity.class, extras);
                }
                break;
            case R.id.tv_send_report:
                try {
                    // Sends a report only when the app has an ID, using the field's current text
                    // as the remark.
                    if (ValidationUtils.isNotEmptyValue(currentApp.getAppID())) {
                        submitReport(currentApp.getAppID(), reportEdit.getText().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the report form. The uid and crc come from preferences, and the device string is brand
     * plus model with no separator, so "Foo" and "X1" become "FooX1". The remark goes under "qq"
     * and the reason under "issue". Errors are ignored. On success the dialog closes and the field
     * clears before the reply is checked.
     */
    private void submitReport(String gameId, String remark) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("gameid", gameId);
        params.put("mobile", DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("qq", remark);
        params.put("issue", reasonType);
        HttpUtils.post(AppConstants.gameReportPath, params, new BaseCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onSuccess(String result) {
                reportDialog.dismiss();
                reportEdit.setText("");
                Log.e("result", result);
                // fastjson's getIntValue returns 0 for a missing key, so a reply without "error"
                // also shows the success toast; any non-zero value shows the failure toast.
                if (JSON.parseObject(result).getIntValue("error") == 0) {
                    ToastUtils.showToast(AppContentPagerActivityorWandou.this, "反馈成功");
                } else {
                    ToastUtils.showToast(AppContentPagerActivityorWandou.this, "反馈失败请稍后再试");
                }
            }
        });
    }

    /**
     * Requests app details for the package with the "broad" argument. A non-zero statuscode, a
     * parse error or a failure callback leaves the header unbound. Note that currentApp is not
     * replaced by the fetched app.
     */
    private void loadBaiduApp(String pack) {
        BaiduAppApi.getInstance().fetchDetailByPackage(this, new BaiduCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonobj = JSON.parseObject(json);
                    if (jsonobj.getIntValue("statuscode") == 0) {
                        String resultJson = jsonobj.getString("result");
                        // The payload is nested as strings: "result" holds JSON text whose "app"
                        // entry is again JSON text, so each level is parsed separately.
                        JSONObject resultobj = JSON.parseObject(resultJson);
                        String appString = resultobj.getString("app");
                        JSONObject appJson = JSON.parseObject(appString);
                        AppInfo app = new AppInfo();
                        app.setAppID(appJson.getString("docid"));
                        app.setName(appJson.getString("sname"));
                        app.setTitle(appJson.getString("sname"));
                        app.setIcon(appJson.getString("icon_source"));
                        app.setShowFileSize(ListViewUtil.formatSize(appJson.getString("size")));
                        app.setBriefContent(appJson.getString("brief"));
                        app.setChangshang_name(appJson.getString("authorName"));
                        app.setVersion(appJson.getString("versionName"));
                        app.setUpdateinfo(appJson.getString("changelog"));
                        app.setIntro(appJson.getString("brief"));
                        app.setDownSize(appJson.getString("all_download_pid"));
                        // Marks the parsed app with "y", which the download-start listener in
                        // bindAppInfo checks before deciding whether to open the app.
                        app.setIsBaiduApp("y");
                        app.setMd5(appJson.getString("md5"));
                        app.setVersion(appJson.getString("versionname"));
                        app.setUpdatetime(appJson.getString("updatetime"));
                        // Wraps the single URL in a one-element JSON array string; a URL u becomes
                        // ["u"].
                        app.setDownUrl_arr("[\"" + appJson.getString("download_url") + "\"]");
                        app.setDownUrl(appJson.getString("download_url"));
                        if (appJson.containsKey("dl_callback")) {
                            app.setDl_callback(appJson.getString("dl_callback"));
                        }
                        // Semicolon-separated screenshots become comma-separated, so "a;b" becomes
                        // "a,b". A missing "screenshot" makes getString return null, and
                        // replaceAll then throws, so the catch below skips bindAppInfo.
                        app.setImg(appJson.getString("screenshot").replaceAll(";", ","));
                        bindAppInfo(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        }, pack, "broad");
    }

    /**
     * Keeps the tab colors in step with the pager and hides the error layout as soon as a page
     * scrolls.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (errorLayout != null) {
                errorLayout.hide();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only pages 0 to 2 have a case; for each one, its tab turns blue and the other two
            // turn black.
            currentPage = position;
            switch (currentPage) {
                case 0:
                    guideTabOne.setTextColor(getResources().getColor(R.color.head_blue));
                    guideTabTwo.setTextColor(getResources().getColor(R.color.text_black));
                    guideTabThree.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                case 1:
                    guideTabTwo.setTextColor(getResources().getColor(R.color.head_blue));
                    guideTabOne.setTextColor(getResources().getColor(R.color.text_black));
                    guideTabThree.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                case 2:
                    guideTabThree.setTextColor(getResources().getColor(R.color.head_blue));
                    guideTabOne.setTextColor(getResources().getColor(R.color.text_black));
                    guideTabTwo.setTextColor(getResources().getColor(R.color.text_black));
                    break;
            }
        }

    }

    /**
     * Bound to one page index when created; every click moves the pager to that index.
     */
    public class PageClickListener implements View.OnClickListener {
        private int position = 0;

        public PageClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            pager.setCurrentItem(position);
        }
    }

    private ActionReceiver actionReceiver;

    /**
     * Reacts only to the downAppTag action by showing the red dot; the next onResume hides the dot
     * again if no downloads are pending.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.downAppTag)) {
                redPointIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
