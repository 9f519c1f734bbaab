/*
 * Shows the detail page of an H5 app entry whose id arrives in the launching intent, and wires up
 * its download, share, report and comment actions. onCreate binds every view. When the "other"
 * extra is "3", it posts the id to the detail endpoint, and a successful reply becomes the shared
 * appInfo, which fills the header, builds the three-page pager and binds the download control.
 * onResume refreshes the download red dot, creates the progress holder on first use and rebinds
 * the download control once appInfo and the pager exist. Clicks from the header and from the
 * share, report and binding dialogs all go through one onClick switch keyed by view id.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the header, download, share, report and binding views; the
 * tab labels use TabClickListener instead.
 */
public class AppContentPagerActivityH5 extends ContentBaseActivity implements View.OnClickListener {

    private RelativeLayout returnLayout;
    /**
     * Set from the "appId" extra just before loadAppDetail sends it as the "id" parameter.
     */
    String appId;
    String channel;
    RelativeLayout topView;
    ProgressBar downProgressBar;
    String pendingId;
    AppInfo reportApp;
    AppInfo cachedApp;
    /**
     * Null until the detail request succeeds. onResume, the comment entry and the report send
     * check it before use; shareTo reads it inside a try block, so a share before loading does
     * nothing.
     */
    AppInfo appInfo;
    String tempText;
    String pendingTitle;
    /**
     * Created lazily in onResume and reused by every bindDownloadButton call.
     */
    DownProgressHolder downloadHelper;
    ContenDetailsFragment detailsFragment;
    ContentCommentFragment commentFragment;
    ContentRecommendFragment recommendFragment;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TextView cursorView;
    private int currentPage;
    private TextView tabDetailText, commentTab;
    private TextView guideTab3, guideTab4;
    private FrameLayout guideTab4Layout;
    private TextView titleText, fileSizeText, briefText, downCountText;
    private ImageView iconView;
    private RelativeLayout downLayout;
    LinearLayout tabsLayout1, tabsLayout2, tagAllLayout;
    private ImageView redPointView, shareButton, commentEntryView, collectionIcon;
    private View shareView;
    private TextView qqShareText, weixinShareText, qqZoneShareText, weixinZoneShareText, backShareText;
    SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
    private Dialog shareDialog;
    /**
     * True until the first share click builds shareDialog; after that the same dialog object is
     * shown again.
     */
    private boolean firstShare = true;
    private TextView reportText;
    private View reportDialogView;
    private Dialog reportDialog;
    private EditText reportEditText;
    private TextView sendReportText;
    private LoadDataErrorLayout loadErrorLayout;
    private ImageView closeReportView;
    private RadioButton issueRadio1, issueRadio2, issueRadio3, issueRadio4, issueRadio5, issueRadio6;
    private MyRadioGroup issueRadioGroup;
    /**
     * Issue code sent with a report. It starts at "1" to match issueRadio1, which initViews checks
     * by default, and then follows the radio group.
     */
    private String issueType = "1";
    private RatingBar ratingBar;
    private Dialog bindingDialog;
    private View bindingDialogView;
    private TextView bindingCancelText, bindingQqText, bindingWeixinText;
    private boolean hasLoaded = true;
    private DownContentD downProgress;
    private ImageView collectionIconHidden;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    private StickyNavLayout stickyNavLayout;

    /**
     * Holds the "other" extra. Only "3" triggers loading, and calling "3".equals keeps a missing
     * extra (null) from throwing.
     */
    String fromType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.content_fragment_layout);
        ListViewUtil.setupListView(this);
        initViews();
        // Without an intent the page closes at once. With an intent whose "other" extra isn't "3",
        // nothing is requested and the views stay empty.
        if (!ValidationUtils.isEmptyValue(getIntent())) {
            fromType = getIntent().getStringExtra("other");
            if ("3".equals(fromType)) {
                appId = getIntent().getStringExtra("appId");
                loadAppDetail();
            }
        } else {
            finish();
        }
    }

    /**
     * Posts the stored user id and appId. On a "0" reply it copies the data fields into a new
     * AppInfo, then fills the views and binds the download button.
     */
    private void loadAppDetail() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("id", appId);
        HttpUtils.post(AppConstants.hShowPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // Only error "0" fills the screen. Any other code leaves the views empty
                    // with no message; a parse failure or a network error shows a toast.
                    if ("0".equals(jsonObject.getString("error"))) {
                        loadErrorLayout.hide();
                        JSONObject data = jsonObject.getJSONObject("data");
                        appInfo = new AppInfo();
                        appInfo.setAppID(data.getString("id"));
                        appInfo.setTitle(data.getString("title"));
                        appInfo.setBriefContent(data.getString("briefContent"));
                        appInfo.setIcon(data.getString("icon"));
                        appInfo.setImg(data.getString("img"));
                        // The "views" count is stored as the download size, which fillAppInfo
                        // shows with a suffix: "1200" displays as "1200人在玩".
                        appInfo.setDownSize(data.getString("views"));
                        appInfo.setPackName(data.getString("youxidizhi"));
                        appInfo.setUpdatetime(data.getString("updatetime"));
                        appInfo.setIntro(data.getString("content"));
                        appInfo.setMurl(data.getString("murl"));
                        // The "H5" apkid marks this entry for the download-start listener in
                        // bindDownloadButton, which skips click recording for it.
                        appInfo.setApkid("H5");
                        appInfo.setEvery_one_down("");
                        // fillAppInfo sets the pager adapter before the download control is handed
                        // the pager in bindDownloadButton.
                        fillAppInfo(appInfo);
                        bindDownloadButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse and field errors land here, so a malformed reply shows the same "load
                    // failed" toast as a network error.
                    ToastUtils.showToast(AppContentPagerActivityH5.this, "加载失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(AppContentPagerActivityH5.this, "加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Loads the icon with a gray placeholder that also stands in on failure, caching the source
     * image on disk. It then writes the text fields, builds the fragments and shows or removes the
     * notice bar.
     */
    private void fillAppInfo(AppInfo appInfo) {
        Glide
                .with(getBaseContext()) // 设置context
                .load(appInfo.getIcon())
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(iconView);
        commentTab.setText("评论");
        ViewUtil.setTextIfChanged(titleText, appInfo.getTitle());
        ViewUtil.setTextIfChanged(briefText, appInfo.getBriefContent());
        try {
            // Everything from here runs in one try block, so an exception from initFragments also
            // skips the notice-bar handling below.
            ViewUtil.setTextIfChanged(fileSizeText, appInfo.getDownSize() + "人在玩");
            initFragments();
            // With no tips, the notice bar is measured with unconstrained specs to get its natural
            // height. That height is subtracted from StickyNavLayout's top-view height, and only
            // then is the bar hidden. For example, a 600 px top view and a 48 px bar give a new
            // top-view height of 552 px.
            if (ValidationUtils.isEmptyValue(appInfo.getTips())) {
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                noticeLayout.measure(widthMeasureSpec, heightMeasureSpec);
                stickyNavLayout.setmTopViewHeight(stickyNavLayout.getmTopViewHeight() - noticeLayout.getMeasuredHeight());
                noticeLayout.setVisibility(View.GONE);
            } else {
                noticeLayout.setVisibility(View.VISIBLE);
                noticeText.setText(appInfo.getTips());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregister(this, downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The red dot shows when getFirstItem returns a non-empty value for the download manager's
        // list, and hides otherwise; the receiver below can only turn it on.
        if (!ValidationUtils.isEmptyValue(ListViewUtil.getFirstItem(DownloadManager.getInstance().getDownloadList()))) {
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.GONE);
        }
        // The holder is created lazily here, and bindDownloadButton uses it. If that method runs
        // while the holder is null, its try block swallows the failure and nothing is bound.
        if (ValidationUtils.isEmptyValue(downloadHelper)) {
            downloadHelper = new DownProgressHolder();
        }
        // Both checks pass only after a successful load, so returning to this page rebinds the
        // download control against the current appInfo.
        if (ValidationUtils.isEmptyValue(appInfo) || ValidationUtils.isEmptyValue(viewPager)) {
        } else {
            bindDownloadButton();
        }
    }


    /**
     * Looks up every header, tab, download and dialog view once. The share, report and binding
     * dialog layouts are inflated here and reused for every later dialog.
     */
    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        cursorView = (TextView) findViewById(R.id.cursor);
        tabDetailText = (TextView) findViewById(R.id.tv_guid1);
        commentTab = (TextView) findViewById(R.id.tv_guid2);
        guideTab3 = (TextView) findViewById(R.id.tv_guid3);
        guideTab4 = (TextView) findViewById(R.id.tv_guid4);
        guideTab4Layout = (FrameLayout) findViewById(R.id.fr_guid4);
        // Each tab carries a fixed page index from 0 to 3. The fourth tab and its frame are hidden
        // in initFragments, since only three pages are built.
        tabDetailText.setOnClickListener(new TabClickListener(0));
        commentTab.setOnClickListener(new TabClickListener(1));
        guideTab3.setOnClickListener(new TabClickListener(2));
        guideTab4.setOnClickListener(new TabClickListener(3));
        returnLayout = ViewUtil.findActivityView(this, R.id.content_head_return_layou);
        collectionIcon = ViewUtil.findActivityView(this, R.id.content_layout_top_collection_icon_iv);
        shareButton = ViewUtil.findActivityView(this, R.id.content_pager_share_layou);
        topView = ViewUtil.findActivityView(this, R.id.id_stickynavlayout_topview);
        titleText = (TextView) ViewUtil.findChildView(topView, R.id.home_item_TitleTv);
        fileSizeText = (TextView) ViewUtil.findChildView(topView, R.id.home_item_app_file_size_tv);
        briefText = (TextView) ViewUtil.findChildView(topView, R.id.home_item_ContentInfoTV);
        downCountText = (TextView) ViewUtil.findChildView(topView, R.id.home_item_app_down_count_tv);
        iconView = (ImageView) ViewUtil.findChildView(topView, R.id.home_item_IconIV);
        tagAllLayout = (LinearLayout) ViewUtil.findChildView(topView, R.id.tag_all);
        downProgress = ViewUtil.findActivityView(this, R.id.down_progresBar);
        downProgressBar = (ProgressBar) ViewUtil.findChildView(downProgress, R.id.horizontal_indeterminate);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        ViewUtil.setClickListener(returnLayout, this);
        ViewUtil.setClickListener(collectionIcon, this);
        ViewUtil.setClickListener(shareButton, this);
        shareView = ViewUtil.inflateLayout(this, R.layout.share_dialog);
        qqShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_qq);
        weixinShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_weixin);
        qqZoneShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_qq_zone);
        weixinZoneShareText = (TextView) ViewUtil.findChildView(shareView, R.id.share_to_weixin_zone);
        backShareText = (TextView) ViewUtil.findChildView(shareView, R.id.tv_back_share);
        qqShareText.setOnClickListener(this);
        weixinShareText.setOnClickListener(this);
        qqZoneShareText.setOnClickListener(this);
        weixinZoneShareText.setOnClickListener(this);
        backShareText.setOnClickListener(this);
        downLayout = (RelativeLayout) findViewById(R.id.content_pager_down_layout);
        downLayout.setOnClickListener(this);
        redPointView = (ImageView) findViewById(R.id.content_pager_red_point_iv);
        reportText = (TextView) findViewById(R.id.content_detail_report_tv);
        reportText.setOnClickListener(this);
        reportDialogView = ViewUtil.inflateLayout(this, R.layout.report_dialog_layout);
        reportEditText = (EditText) ViewUtil.findChildView(reportDialogView, R.id.report_dialog_et);
        ratingBar = ViewUtil.findActivityView(this, R.id.content_detail_ratingbar);
        ratingBar.setRating(5);
        commentEntryView = ViewUtil.findActivityView(this, R.id.content_pager_comment_layou);
        commentEntryView.setOnClickListener(this);
        bindingDialogView = ViewUtil.inflateLayout(this, R.layout.binding_dialog);
        bindingCancelText = ViewUtil.findChildView(bindingDialogView, R.id.binding_cancel_tv);
        bindingCancelText.setOnClickListener(this);
        bindingQqText = ViewUtil.findChildView(bindingDialogView, R.id.binding_to_qq);
        bindingQqText.setOnClickListener(this);
        bindingWeixinText = ViewUtil.findChildView(bindingDialogView, R.id.binding_to_weixin);
        bindingWeixinText.setOnClickListener(this);
        // This looks up the same id as collectionIcon, so the collection icon that just got a
        // click listener is hidden.
        collectionIconHidden = ViewUtil.findActivityView(this, R.id.content_layout_top_collection_icon_iv);
        collectionIconHidden.setVisibility(View.GONE);
        issueRadioGroup = ViewUtil.findChildView(reportDialogView, R.id.group);
        closeReportView = ViewUtil.findChildView(reportDialogView, R.id.im_close);
        issueRadio1 = ViewUtil.findChildView(issueRadioGroup, R.id.radio_button1);
        issueRadio2 = ViewUtil.findChildView(issueRadioGroup, R.id.radio_button2);
        issueRadio3 = ViewUtil.findChildView(issueRadioGroup, R.id.radio_button3);
        issueRadio4 = ViewUtil.findChildView(issueRadioGroup, R.id.radio_button4);
        issueRadio5 = ViewUtil.findChildView(issueRadioGroup, R.id.radio_button5);
        issueRadio6 = ViewUtil.findChildView(issueRadioGroup, R.id.radio_button6);
        issueRadio1.setChecked(true);
        sendReportText = ViewUtil.findChildView(reportDialogView, R.id.tv_send_report);
        sendReportText.setOnClickListener(this);
        // Maps the checked radio id to the issue codes "1" to "6" in button order; any id outside
        // the six falls back to "1".
        issueRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == issueRadio1.getId()) {
                    issueType = "1";
                } else if (checkedId == issueRadio2.getId()) {
                    issueType = "2";
                } else if (checkedId == issueRadio3.getId()) {
                    issueType = "3";
                } else if (checkedId == issueRadio4.getId()) {
                    issueType = "4";
                } else if (checkedId == issueRadio5.getId()) {
                    issueType = "5";
                } else if (checkedId == issueRadio6.getId()) {
                    issueType = "6";
                } else {
                    issueType = "1";
                }
            }
        });
        // The close button lives inside the report dialog's view, so it can only be tapped after
        // onClick has created reportDialog. Closing also clears the draft and hides the soft
        // keyboard.
        closeReportView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                reportEditText.setText("");
                ListViewUtil.hideSoftInput(reportEditText);
            }
        });
        noticeLayout = (LinearLayout) findViewById(R.id.lv_guangbo);
        noticeText = (TextView) findViewById(R.id.tv_guangbo);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.StickyNavLayout);
    }

    /**
     * Binds the download control's progress and click handling to appInfo, tagging clicks with
     * "1". The start listener records a click only when the "content_open" preference is on,
     * isBaiduApp isn't "y", isTencentApp isn't "1", and apkid is neither "wandou" nor "H5".
     */
    public void bindDownloadButton() {
        try {
            downloadHelper.bindProgress(this, appInfo, downProgress, downProgressBar);
            downProgress.setOnClick(viewPager, appInfo, downloadHelper, this, "1");
            downProgress.setIcontentDownListener(new DownContentD.OnDownloadStartListener() {
                @Override
                public void onDownloadStart(AppInfo app) {
                    if (PrefsUtils.getBoolean("content_open") && !"y".equals(app.getIsBaiduApp()) && !"1".equals(app
                            .getIsTencentApp()) && !"wandou".equals(app.getApkid()) && !"H5".equals(app.getApkid())) {
                        ListViewUtil.recordClick(getApplication(), app.getPackName(), app.getAppID());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the details, comment and recommend fragments in tab order, each given the same
     * appInfo and pager. A fresh list and adapter are made on every call.
     */
    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        detailsFragment = new ContenDetailsFragment(appInfo, null, null, viewPager);
        commentFragment = new ContentCommentFragment(appInfo, null, null, viewPager);
        recommendFragment = new ContentRecommendFragment(appInfo, null, null, viewPager);
        fragments.add(detailsFragment);
        fragments.add(commentFragment);
        fragments.add(recommendFragment);
        guideTab4.setVisibility(View.GONE);
        guideTab4Layout.setVisibility(View.GONE);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The first tab is colored here directly; the page listener only takes over for later page
        // changes.
        tabDetailText.setTextColor(getResources().getColor(R.color.head_blue));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 3 covers both other pages from any position, so all three fragments are kept
        // once created.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Sets the tab cursor to a sixth of the screen width using integer division, so a 1080-pixel
     * display gives a 180-pixel cursor. The cast assumes the cursor's parent is a LinearLayout.
     */
    public void setCursorWidth() {
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
        int offset = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currDisplay.getMetrics(displayMetrics);

        int screenW = displayMetrics.widthPixels;
        offset = screenW / 6;

        android.widget.LinearLayout.LayoutParams para;
        para = (android.widget.LinearLayout.LayoutParams) cursorView.getLayoutParams();
        para.width = offset;
        cursorView.setLayoutParams(para);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_head_return_layou:
                finish();
                break;
            case R.id.content_pager_down_layout:
                AppNavigator.startActivity(this, AppDownManagerActivity.class);
                break;
            case R.id.content_pager_share_layou:
                if (firstShare) {
                    //首次分享都是直接弹出分享框的
                    shareDialog = DialogUtils.showDialog(this, shareView, 85, Gravity
                            .CENTER, false);
                    firstShare = false;
                } else {
                    //非首次分享
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    shareDialog.show();
                }
                break;
            case R.id.content_pager_comment_layou:
                // The comment screen opens only for a loaded app that has a package name and a
                // saved token. It passes the app id as "gameId" and "999" as "hub_id"; without a
                // token, a "功能开发中..." toast appears instead.
                if (appInfo != null && ValidationUtils.isNotEmptyValue(appInfo.getPackName())) {
                    if(ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))){
                        Bundle data = new Bundle();
                        data.putString("gameId", appInfo.getAppID());
                        data.putString("hub_id", "999");
                        AppNavigator.startActivityWithBundle(this, CommentActivity.class, data);
                    }else{
                        ToastUtils.showToast(this, "功能开发中...");
                    }
                }
                break;
            case R.id.content_detail_report_tv:
                // Same create-once pattern as the share dialog, keyed on reportDialog being null
                // rather than on a flag.
                if (reportDialog == null) {
                    reportDialog = DialogUtils.showDialog(this, reportDialogView, 85, Gravity
                            .CENTER, false);
                } else {
                    if (reportDialog.isShowing()) {
                        reportDialog.dismiss();
                    }
                    reportDialog.show();
                }
                break;
            case R.id.tv_back_share:
                // The back button sits inside shareView, so shareDialog already exists by the time
                // this runs.
                shareDialog.dismiss();
                break;
            case R.id.binding_cancel_tv:
                bindingDialog.dismiss();
                break;
            case R.id.binding_to_qq:
                // Starts the QQ OAuth flow. Its result reaches authListener through the forwarding
                // in onActivityResult.
                UMShareAPI.get(this).doOauthVerify(AppContentPagerActivityH5.this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.binding_to_weixin:
                UMShareAPI.get(this).doOauthVerify(AppContentPagerActivityH5.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.tv_send_report:
                // The trimmed text may be empty and is still sent; submitReport puts it under the
                // "qq" key.
                String remark = reportEditText.getText().toString().trim();
                if (appInfo != null && ValidationUtils.isNotEmptyValue(appInfo.getAppID())) {
                    submitReport(appInfo.getAppID(), remark);
                }
                break;
            // Each share target maps to its SHARE_MEDIA field, and all four go through shareTo.
            case R.id.share_to_qq:
                shareTo(qqMedia);
                break;
            case R.id.share_to_weixin:
                shareTo(weixinMedia);
                break;
            case R.id.share_to_weixin_zone:
                shareTo(weixinCircleMedia);
                break;
            case R.id.share_to_qq_zone:
                shareTo(qzoneMedia);
                break;
            default:
                break;
        }
    }

    /**
     * Shares a web card that points at the app's murl, titled with its title, with the icon as
     * thumbnail and the brief text as the message; results go to shareListener. Any exception,
     * such as a null appInfo before loading, is printed and the share is dropped.
     */
    private void shareTo(SHARE_MEDIA platform) {
        try {
            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(platform);
            UMWeb web = new UMWeb(appInfo.getMurl());
            web.setTitle(appInfo.getTitle());//标题
            web.setThumb(new UMImage(this, appInfo.getIcon()));  //缩略图
            shareAction.withText(appInfo.getBriefContent());
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Closes the binding dialog first, then picks the access token and login type by
            // platform: QQ gives "2" and WeChat gives "1". Any other platform leaves both null.
            bindingDialog.dismiss();
            String token = null;
            String loginType = null;
            // Logs only the key set of the returned map, not its values.
            Log.e("map", String.valueOf(data.keySet()));
            if (SHARE_MEDIA.QQ.equals(platform)) {
                token = data.get("access_token");
                loginType = "2";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                token = data.get("access_token");
                loginType = "1";
            }
            // The token itself is masked in the log; only whether it is null shows.
            LogUtil.logInfo("token", token == null ? "null" : "***");
            // The bind call passes the app's id, the token, the login type and "999" together.
            ListViewUtil.bindAccount(AppContentPagerActivityH5.this, appInfo.getAppID(), token, loginType, "999");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // On an OAuth error the binding dialog closes without any message.
            bindingDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功回调
            shareDialog.dismiss();
            // A completed share closes the dialog and asks the server for a share reward.
            reportShareReward();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败回调
            Toast.makeText(AppContentPagerActivityH5.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // On failure the share dialog stays open, and a toast names the platform.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消回调
            shareDialog.dismiss();
            // A cancel closes the dialog and shows a toast naming the platform.
            Toast.makeText(AppContentPagerActivityH5.this, platform + " 分享出错啦", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Switches the pager to the page index fixed at construction; the pager's page change listener
     * then recolors the tabs.
     */
    public class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }

    }

    /**
     * Hides the load-error layout while swiping and recolors the tabs so that only the selected
     * page's tab is blue.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // 滚动时调用
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 滑动时调用
            if (loadErrorLayout != null)
                loadErrorLayout.hide();
        }

        @Override
        public void onPageSelected(int position) {
            // 显示改变时调用
            currentPage = position;
            // The pager is built with three pages, so only positions 0 to 2 arrive here and the
            // default branch is not reached.
            switch (currentPage) {
                case 0:
                    tabDetailText.setTextColor(getResources().getColor(R.color.head_blue));
                    commentTab.setTextColor(getResources().getColor(R.color.text_black));
                    guideTab3.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                case 1:
                    commentTab.setTextColor(getResources().getColor(R.color.head_blue));
                    tabDetailText.setTextColor(getResources().getColor(R.color.text_black));
                    guideTab3.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                case 2:
                    guideTab3.setTextColor(getResources().getColor(R.color.head_blue));
                    tabDetailText.setTextColor(getResources().getColor(R.color.text_black));
                    commentTab.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every result is forwarded to the Umeng SDK so the OAuth and share callbacks above receive
     * their outcomes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private RedPointReceiver downloadReceiver;

    /**
     * Makes the red dot visible when a broadcast with the downAppTag action arrives; hiding it is
     * left to onResume.
     */
    class RedPointReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.downAppTag)) {
                redPointView.setVisibility(View.VISIBLE);
            }
        }
    }


    //分享完成上报
    private void reportShareReward() {
        // Posts the app id and user id after a successful share. On error "0", an amount that is
        // non-empty and not "0" shows a coin toast (amount "5" gives "分享获得+5金币"); otherwise a
        // plain success toast appears. Other codes and network errors show nothing.
        Map<String, Object> params = new HashMap<>();
        params.put("id", appInfo.getAppID());
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtils.post(AppConstants.shareRewardPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if ("0".equals(jsonObject.getString("error"))) {
                        String amount = jsonObject.getString("amount");
                        if (ValidationUtils.isNotEmptyValue(amount) && !"0".equals(amount)) {
                            ToastUtils.showToast(getApplicationContext(), "分享获得+" + amount + "金币");
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "分享成功");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //上报反馈
    private void submitReport(String id, String content) {
        // Sends the stored user id and crc, the app id as "gameid", brand and model joined with no
        // separator as "mobile", the remark as "qq" and the current issueType as "issue".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("gameid", id);
        params.put("mobile", DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("qq", content);
        params.put("issue", issueType);
        HttpUtils.post(AppConstants.feedbackPath, params, new BaseCallback<String>() {
            // A network error is ignored, so the dialog stays open with the typed text.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result) {
                // Any server reply closes the dialog and clears the text before the error code is
                // read. Code 0 shows a success toast, and any other code shows a try-later
                // message.
                reportDialog.dismiss();
                reportEditText.setText("");
                Log.e("result", result);
                if (JSON.parseObject(result).getIntValue("error") == 0) {
                    ToastUtils.showToast(AppContentPagerActivityH5.this, "反馈成功");
                } else {
                    ToastUtils.showToast(AppContentPagerActivityH5.this, "反馈失败请稍后再试");
                }
            }
        });
    }
}
