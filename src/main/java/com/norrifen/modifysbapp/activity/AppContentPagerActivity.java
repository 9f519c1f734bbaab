/*
 * Shows the detail screen for one app. onCreate takes the app id from a push message's content, or
 * else from the intent extras, and the saved state can supply it too. loadAppInfo then requests
 * the details, and on success bindAppInfo fills the header, tags, rating and score and builds the
 * pager pages last. bindDownloadButton runs after that load and again on every resume. The
 * remaining code handles user actions: collecting and uncollecting through the shared userCollect
 * flag, a report dialog created on first use, sharing and account binding through the share SDK's
 * listeners, and a download red point that onResume and a broadcast receiver keep up to date.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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
import com.norrifen.download.DownloadManager;
import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.download.contentProgres.DownProgressHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.fragment.appcontent.ContenDetailsFragment;
import com.norrifen.modifysbapp.fragment.appcontent.ContentArchiveFragment;
import com.norrifen.modifysbapp.fragment.appcontent.ContentCommentFragment;
import com.norrifen.modifysbapp.fragment.appcontent.ContentGifFragment;
import com.norrifen.modifysbapp.fragment.appcontent.ContentRecommendFragment;
import com.norrifen.modifysbapp.view.StickyNavLayout;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.BaseFlowLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.MyRadioGroup;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.vc.play.mylibrary.JCVideoPlayer;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.xutils.common.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 应用详情 ViewPager
 *
 */
public class AppContentPagerActivity extends ContentBaseActivity implements OnClickListener {

    /**
     * Set to a server-error or no-network state when the details request fails. Its retry calls
     * loadAppInfo again, and any pager scroll hides it.
     */
    private LoadDataErrorLayout loadErrorLayout;
    private TextView firstGuidTab;
    /**
     * 页签按钮
     */
    private TextView guidTab1;
    /**
     * Its text is rewritten once the details load to carry the comment count; for example, 12
     * comments gives "评论(12)".
     */
    private TextView guidTab2;
    private TextView guidTab3;
    private TextView guidTab4;
    private TextView guidTab5;
    /**
     * Container of tab 4. setupFragments hides it together with guidTab4 when the app has no gift
     * page.
     */
    private FrameLayout guidFrame4;
    /**
     * Container of tab 5. It is made visible only when the archive page is added, and that
     * requires the app to have no gift page.
     */
    private FrameLayout guidFrame5;
    private ViewPager viewPager;
    /**
     * Index of the page last selected, written by MyOnPageChangeListener.onPageSelected.
     */
    private int currentPage;
    /**
     * 分享按钮
     */
    private ImageView shareIcon;
    /**
     * 去下载按钮
     */
    private DownContentD downloadView;
    /**
     * 进度条
     */
    ProgressBar progressBar;
    /**
     * 应用标题
     */
    private TextView titleTv;
    /**
     * 应用简介
     */
    private TextView briefTv;
    /**
     * 文件大小
     */
    private TextView fileSizeTv;
    /**
     * 下载数量
     */
    private TextView downCountTv;
    /**
     * 应用图标
     */
    private ImageView iconIv;
    /**
     * 收藏按钮
     */
    private ImageView collectionIv;
    /**
     * APP 信息
     */
    private AppInfo appInfo;
    /**
     * 分享对话框
     */
    private Dialog shareDialog;
    /**
     * 分享对话框 View
     */
    private View shareDialogView;
    /**
     * 分享到 QQ
     */
    private TextView shareQqTv;
    /**
     * 分享到微信好友
     */
    private TextView shareWeixinTv;
    /**
     * 分享到 QQ 空间
     */
    private TextView shareQqZoneTv;
    /**
     * 分享到微信朋友圈
     */
    private TextView shareWeixinZoneTv;
    /**
     * 取消分享
     */
    private TextView backShareTv;

    private TextView desTv;
    private ImageView commentIv;
    private RatingBar ratingBar;
    private TextView withoutInstallTv;
    LinearLayout tagLayout;
    private LinearLayout tipsLayout;
    private TextView tipsTv;
    private TextView scoreTv;
    /**
     * App id sent with the details, collect and cancel-collect requests. It comes from the push
     * message content, the intent extras or the saved state, and onSaveInstanceState stores it
     * again.
     */
    String appId;
    private ImageView redPointIv;
    /**
     * Sent with the details request only when pid is non-empty; it is saved and restored with the
     * activity state.
     */
    String posId;
    String pid;

    private TextView reportTv;
    private Dialog reportDialog;
    private View reportDialogView;
    private View wechatDialogView;
    /**
     * 反馈对话框
     */
    private Dialog feedbackDialog;
    private Dialog noInstallDialog;
    private MyRadioGroup reportRadioGroup;
    private RadioButton reasonRadio1;
    private RadioButton reasonRadio2;
    private RadioButton reasonRadio3;
    private RadioButton reasonRadio4;
    private RadioButton reasonRadio5;
    private RadioButton reasonRadio6;
    String shareUrl;
    /**
     * 反馈类型
     */
    private String issueType = "1";
    private ImageView reportCloseIv;
    private ImageView wechatCloseIv;
    private EditText reportEdit;
    private TextView sendReportTv;
    private RelativeLayout titleLayout;
    private BaseFlowLayout tagFlowLayout;
    /**
     * SensorManager 管理器
     */
    SensorManager sensorManager;
    JCVideoPlayer.VideoListener videoListener;
    int stateValue;
    String appTitle;
    String appBrief;
    /**
     * 收藏标识位
     */
    String userCollect;
    /**
     * 下载指示器
     */
    private RelativeLayout downLayout;
    /**
     * 下载历史红点监听
     */
    private PushReceiver pushReceiver;
    String recommendFlag;
    String extraFlag;
    /**
     * 是否赠送控制标识位
     */
    String giftFlag = "0";
    /**
     * 更多攻略控制标识位
     */
    String archiveFlag = "0";

    private boolean firstVisibleFlag = true;
    private ImageView attentionBgIv;
    private ImageView attentionCloseIv;
    /**
     * 关注公众号 View
     */
    private View attentionDialogView;

    private TextView yuyueStatusTv;
    private LinearLayout topDownLayout;
    RelativeLayout topHeadView;
    /**
     * 攻略 Fragment
     */
    ContentArchiveFragment archiveFragment;
    ContentGifFragment gifFragment;
    /**
     * 固定 TOP View
     */
    private StickyNavLayout stickyNavLayout;
    /**
     * TOP HEAD View
     */
    private LinearLayout headLayout;
    /**
     * Holds the activity only through a WeakReference; onDestroy removes all of its pending
     * messages and callbacks.
     */
    private final ActivityHandler activityHandler = new ActivityHandler(this);
    private AppInfo cachedAppInfo;
    /**
     * 分享类型:QQ
     */
    SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    /**
     * 分享类型:微信
     */
    SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    /**
     * 分享类型:QQ 空间
     */
    SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    /**
     * 分享类型:微信朋友圈
     */
    SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
    String defaultText = "";
    /**
     * 绑定弹出框
     */
    private Dialog bindingDialog;
    /**
     * 绑定弹出框 View
     */
    private View bindingDialogView;
    /**
     * 绑定弹出框取消按钮
     */
    private TextView bindingCancelTv;
    /**
     * 绑定弹出框 QQ 按钮
     */
    private TextView bindingQqTv;
    /**
     * 绑定弹出框微信按钮
     */
    private TextView bindingWeixinTv;
    /**
     * Each first*Flag means its dialog has not been built yet. The first click builds the dialog
     * through DialogUtils, and later clicks reuse that same instance.
     */
    private boolean firstShareFlag = true;
    private boolean firstReportFlag = true;
    private boolean firstFeedbackFlag = true;
    private boolean firstNoInstallFlag = true;

    /**
     * 显示tag的图片
     */
    private int[] tagDrawables = {R.drawable.tag_1, R.drawable.tag_2, R.drawable.tag_3,
            R.drawable.tag_4, R.drawable.tag_5, R.drawable.tag_6, R.drawable.tag_7,
            R.drawable.tag_8, R.drawable.tag_9, R.drawable.tag_10, R.drawable.tag_11,
            R.drawable.tag_12, R.drawable.tag_13, R.drawable.tag_14};
    LinearLayout bottomLayout;
    /**
     * These fragment fields are rebuilt by setupFragments on every successful details load.
     */
    ContentCommentFragment commentFragment;
    ContenDetailsFragment detailsFragment;
    ContentRecommendFragment recommendFragment;
    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        // A completed share closes the share dialog and then reports the share to the server,
        // which may reply with a coin amount.
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat", "platform" + platform);
            shareDialog.dismiss();
            reportShareReward();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast names the platform. This callback leaves the share dialog open, so another
            // target can still be picked.
            Toast.makeText(AppContentPagerActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareDialog.dismiss();
            Toast.makeText(AppContentPagerActivity.this, platform + " 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Receives the result of the OAuth login started by the binding dialog's buttons, which
     * arrives through onActivityResult.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * 授权开始的回调
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * 授权成功的回调
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            bindingDialog.dismiss();

            Log.e("map", data.keySet().toString());
            // The account key depends on the platform: SHARE_MEDIA.QQ supplies "uid" with uidType
            // "2", and SHARE_MEDIA.WEIXIN supplies "unionid" with uidType "1". Any other platform
            // leaves both values null.
            String token = null;
            String uidType = null;
            if (SHARE_MEDIA.QQ.equals(platform)) {
                token = data.get("uid");
                uidType = "2";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                token = data.get("unionid");
                uidType = "1";
            }
            LogUtil.log("token", token);
            // hubId stays "0" unless getIsBaiduApp() is non-empty, which gives "996", or failing
            // that getIsTencentApp() is non-empty, which gives "997". The first check wins when
            // both are set.
            String hubId = "0";
            if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                hubId = "996";
            } else if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                hubId = "997";
            }
            // Binds the obtained account to this app through ListViewUtil, using the id from the
            // already loaded appInfo.
            ListViewUtil.bindAccount(AppContentPagerActivity.this, appInfo.getAppID(), token,
                    uidType, hubId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            bindingDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before anything reads the view fields, and that includes the
        // callbacks of the request started by loadAppInfo.
        setContentLayout(R.layout.content_fragment_layout);
        initViews();
        // Saved values are read first. Whenever the intent is present, the extras read below
        // replace all three of them, even with null.
        if (null != savedInstanceState) {
            appId = savedInstanceState.getString("appId");
            posId = savedInstanceState.getString("posId");
            pid = savedInstanceState.getString("pid");
        }
        // A push notification carries its MiPushMessage under "key_message". Its content becomes
        // the app id, and in that case posId and pid keep only their restored values.
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        if (!ValidationUtils.isEmptyValue(message)) {
            // 从通知栏打开应用
            String content = message.getContent();
            try {
                appId = content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!ValidationUtils.isEmptyValue(getIntent())) {
                appId = getIntent().getStringExtra("appId");
                posId = getIntent().getStringExtra("posId");
                pid = getIntent().getStringExtra("pid");
            } else {
                finish();
            }
        }

        // Starts the asynchronous details request. The screen is filled in only when the server
        // replies with error "0".
        loadAppInfo();

        // The receiver turns the download red point on when a download changes. It is unregistered
        // in onDestroy.
        pushReceiver = new PushReceiver();
        ReceiverUtils.registerActions(this, pushReceiver, AppConstants.downloadChangeAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The red point shows only while the filtered download list is non-empty, so returning
        // from the download manager can hide it again.
        if (!ValidationUtils.isEmptyValue(ListViewUtil.filterDownloads(
                DownloadManager.getInstance().getDownloadList()))) {
            redPointIv.setVisibility(View.VISIBLE);
        } else {
            redPointIv.setVisibility(View.GONE);
        }

        // Runs on every resume and again once the app info has loaded. Before the first load
        // appInfo is null, and the exception this causes is caught in bindDownloadButton.
        bindDownloadButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops every video player, including any playing inside a pager page.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the three ids onCreate needs to reload the same app after the activity is
        // recreated.
        outState.putString("appId", appId);
        outState.putString("posId", posId);
        outState.putString("pid", pid);
    }

    /**
     * Copies a loaded AppInfo into the header views and builds the pager. All steps share one
     * outer try, so an exception at any step skips every later step, including the layout listener
     * and setupFragments; a non-numeric rating is one such case. The inner tries shield only the
     * download count and the tag chips.
     */
    private void bindAppInfo(AppInfo appInfo) {

        try {
            appTitle = appInfo.getTitle();
            appBrief = appInfo.getBriefContent();
            shareUrl = appInfo.getMurl();
            // Only the exact string "1" enables the gift or archive page. Any other value, null
            // included, is stored as "0".
            if ("1".equals(appInfo.getGift())) {
                giftFlag = "1";
            } else {
                giftFlag = "0";
            }
            if ("1".equals(appInfo.getArchive())) {
                archiveFlag = "1";
            } else {
                archiveFlag = "0";
            }

            userCollect = appInfo.getUser_collect();
            // "0" means the user has collected this app. This matches collectApp, which stores "0"
            // on success, and cancelCollect, which stores "1".
            if ("0".equals(userCollect)) {
                collectionIv.setImageResource(R.drawable.collection_yellow);
            } else {
                collectionIv.setImageResource(R.drawable.collection_gray);
            }

            // Glide loads the icon asynchronously with rounded corners, and gray_bg is shown while
            // it loads and again if loading fails.
            Glide
                    .with(this)
                    .load(appInfo.getIcon())
                    .placeholder(R.drawable.gray_bg)
                    .error(R.drawable.gray_bg)
                    .bitmapTransform(new RoundedCornersTransformation(this))
                    .crossFade()
                    .into(iconIv);

            guidTab2.setText("评论(" + appInfo.getCommentTotal() + ")");

            ViewUtil.setTextIfChanged(titleTv, appInfo.getTitle());
            ViewUtil.setTextIfChanged(briefTv, appInfo.getBriefContent());
            ViewUtil.setTextIfChanged(fileSizeTv, appInfo.getShowFileSize());

            // A non-numeric download count makes Long.valueOf throw NumberFormatException. This
            // inner catch lets binding continue and leaves the count text as it was.
            try {
                if (ValidationUtils.isNotEmptyValue(appInfo.getDownSize())) {
                    ViewUtil.setTextIfChanged(downCountTv, FileSizeUtils.formatCount(
                            Long.valueOf(appInfo.getDownSize())) + "人");
                } else {
                    topDownLayout.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-numeric score makes Float.valueOf throw, and the outer catch then skips
            // everything after this point.
            if (ValidationUtils.isNotEmptyValue(appInfo.getCommentScore())) {
                ratingBar.setRating(Float.valueOf(appInfo.getCommentScore()));
            } else {
                ratingBar.setVisibility(View.INVISIBLE);
            }

            // The without-install link shows only for kaifu "1". An empty kaifu keeps the
            // INVISIBLE state set in initViews.
            if (ValidationUtils.isNotEmptyValue(appInfo.getKaifu())) {
                if ("1".equals(appInfo.getKaifu())) {
                    withoutInstallTv.setVisibility(View.VISIBLE);
                } else {
                    withoutInstallTv.setVisibility(View.INVISIBLE);
                }
            }

            // With no download URL the status text takes the place of the download button. A
            // non-empty URL leaves both views as they were.
            if (ValidationUtils.isEmptyValue(appInfo.getDownUrl())) {
                yuyueStatusTv.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
            }

            // With no tips, the brief text fills the tips bar instead. The bar is hidden only when
            // both the tips and the brief are empty.
            if (ValidationUtils.isEmptyValue(appInfo.getTips())) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tipsLayout.measure(w, h);

                if (ValidationUtils.isNotEmptyValue(appInfo.getBriefContent())) {
                    tipsTv.setText(appInfo.getBriefContent());
                    tipsLayout.setVisibility(View.VISIBLE);
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }

            } else {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsTv.setText(appInfo.getTips());
            }

            // Each chip gets a random background from the 14 tagDrawables. nextInt(14) yields 0 to
            // 13, so the index always stays in range.
            Random random = new Random();
            try {
                // Old chips are removed first, so binding again after a reload doesn't duplicate
                // them.
                tagFlowLayout.removeAllViews();
                LayoutInflater mInflater = LayoutInflater.from(this);
                if (ValidationUtils.isNonEmptyList(appInfo.getFoot_tag())) {
                    if (appInfo.getFoot_tag().size() > 0) {
                        for (int i = 0; i < appInfo.getFoot_tag().size(); i++) {
                            TextView tagView = (TextView) mInflater.inflate(R.layout.tag_item_layout,
                                    tagFlowLayout, false);
                            ListViewUtil.setViewBackground(this, tagView, tagDrawables[random.nextInt(tagDrawables.length)]);
                            tagView.setText(appInfo.getFoot_tag().get(i).getName());
                            // The chip's id is its list index, so the click handler finds its tag
                            // with getFoot_tag().get(v.getId()). For example, the third chip has
                            // id 2.
                            tagView.setId(i);
                            tagView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both branches send the same tag_id and tagname. Apps whose
                                    // apkid is "H5" open H5ListTagActivity, and every other app
                                    // opens TagGameActivity.
                                    if ("H5".equals(appInfo.getApkid())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("tag_id", appInfo.getFoot_tag().get(
                                                v.getId()).getId());
                                        bundle.putString("tagname", appInfo.getFoot_tag().get(
                                                v.getId()).getName());
                                        AppNavigator.startActivityWithBundle(AppContentPagerActivity.this, H5ListTagActivity.class,
                                                bundle);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("tag_id", appInfo.getFoot_tag().get(
                                                v.getId()).getId());
                                        bundle.putString("tagname", appInfo.getFoot_tag().get(
                                                v.getId()).getName());
                                        // 普通标签内容
                                        AppNavigator.startActivityWithBundle(AppContentPagerActivity.this, TagGameActivity.class, bundle);
                                    }
                                }
                            });
                            tagFlowLayout.addView(tagView);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Joins the type name and status name with "|", so "RPG" and "Beta" give "RPG|Beta".
            // With only a status, the text starts with "|".
            StringBuilder sBuilder = new StringBuilder();
            if (ValidationUtils.isNotEmptyValue(appInfo.getYouxileixing_name())) {
                sBuilder.append(appInfo.getYouxileixing_name());
            }
            if (ValidationUtils.isNotEmptyValue(appInfo.getRuanjianzhuangtai_name())) {
                sBuilder.append("|");
                sBuilder.append(appInfo.getRuanjianzhuangtai_name());
            }
            desTv.setText(sBuilder.toString());

            if (ValidationUtils.isNotEmptyValue(appInfo.getCommentScore())) {
                // commentScore is doubled and rounded. For example, "4" shows "8分" and "4.5" shows
                // "9分". A non-numeric value throws, and the outer catch then skips every remaining
                // step, including setupFragments.
                int score = Math.round(Float.valueOf(appInfo.getCommentScore()) * 2);
                scoreTv.setText(score + "分");
            } else {
                scoreTv.setVisibility(View.INVISIBLE);
            }

            // measure(0, 0) passes a zero-size UNSPECIFIED spec in both directions, so each view
            // is measured at its own preferred size.
            titleLayout.measure(0, 0);
            tipsLayout.measure(0, 0);
            tagFlowLayout.measure(0, 0);
            headLayout.measure(0, 0);
            // The sticky top height is set after the next layout pass, when real heights exist.
            // The listener removes itself first, so each bind sets the height once.
            tagFlowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    tagFlowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    tagFlowLayout.getMeasuredHeight();

                    LogUtil.log("---->", tagFlowLayout.getMeasuredHeight() + "");

                    // The top height adds the title layout, the tag flow and the tips bar plus 12.
                    // For example, 100 + 60 + 40 + 12 gives 212.
                    stickyNavLayout.setmTopViewHeight(
                            titleLayout.getHeight() + tagFlowLayout.getMeasuredHeight() + tipsLayout.getHeight() + 12);
                }
            });

            // It runs last, so the pager gets pages only when every step above succeeded.
            setupFragments(giftFlag, appInfo, archiveFlag);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a white tag label on a solid background. Color.parseColor accepts forms such as
     * "#RRGGBB" and throws IllegalArgumentException for any string it can't parse. Margins and
     * padding are raw pixels, while setTextSize(float) uses scaled pixels.
     */
    private TextView makeTagView(String color, String textContent) {
        TextView tv = new TextView(this);
        tv.setText(textContent);
        tv.setBackgroundColor(Color.parseColor(color));
        tv.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 0, 0);
        tv.setLayoutParams(lp);
        tv.setPadding(3, 2, 3, 2);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(11f);

        return tv;
    }

    /**
     * Requests the app details. pid and posId are sent only when pid is non-empty. Network errors
     * show the load-error layout; cancellation is ignored.
     */
    private void loadAppInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("id", appId);
        if (!ValidationUtils.isEmptyValue(pid)) {
            params.put("pid", pid);
            params.put("posId", posId);
        }
        HttpUtils.getRequest(AppConstants.contentSeePath, params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadErrorLayout != null) {
                    loadErrorLayout.setErrorType(NetworkUtil.isNetworkAvailable(AppContentPagerActivity.this)
                            ? LoadDataErrorLayout.TYPE_SERVER_ERROR : LoadDataErrorLayout.TYPE_NO_NETWORK);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObj = JSON.parseObject(result);
                    String error = jsonObj.getString("error");
                    // A reply whose error is not "0" changes nothing on screen, and that includes
                    // the load-error layout.
                    if ("0".equals(error)) {
                        String amount = jsonObj.getString("amount");
                        JSONObject infoObj = jsonObj.getJSONObject("app");
                        // The coin toast appears only while the "isFirstC" preference is true,
                        // which is then cleared; for example, amount "10" shows "金币+10". A
                        // non-numeric amount throws here, before the app is parsed, so nothing
                        // gets bound.
                        if (ValidationUtils.isNotEmptyValue(amount)
                                && Integer.valueOf(amount) > 0 && PrefsUtils.getBoolean("isFirstC")) {
                            ToastUtils.showToast(AppContentPagerActivity.this,
                                    "金币+" + amount);
                            PrefsUtils.putBoolean2("isFirstC", false);
                        }
                        // The field is assigned before bindAppInfo and bindDownloadButton so that
                        // bindDownloadButton, which reads the field, works with the new data.
                        appInfo = JSON.parseObject(infoObj.toString(), AppInfo.class);
                        bindAppInfo(appInfo);
                        bindDownloadButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both steps share one try, so if unregistering throws, the handler's pending messages are
        // not cleared.
        try {
            ReceiverUtils.unregister(this, pushReceiver);
            activityHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume and the details load both call this. Each call binds the button to the current
     * appInfo with a fresh DownProgressHolder and replaces the start listener.
     */
    public void bindDownloadButton() {
        try {
            DownProgressHolder holder = new DownProgressHolder();
            holder.bindProgress(this, appInfo, downloadView, progressBar);
            downloadView.setOnClick(viewPager, appInfo, holder, this, "1");
            downloadView.setIcontentDownListener(new DownContentD.OnDownloadStartListener() {
                @Override
                public void onDownloadStart(AppInfo appInfo) {
                    // Uses the AppInfo passed to the callback, which shadows the field. The app is
                    // watched for opening only when "content_open" is true, and only if it is none
                    // of these: getIsBaiduApp() "y", getIsTencentApp() "1", or apkid "wandou" or
                    // "H5".
                    if (PrefsUtils.getBoolean("content_open")) {
                        if (!"y".equals(appInfo.getIsBaiduApp())
                                && !"1".equals(appInfo.getIsTencentApp())) {
                            if (!"wandou".equals(appInfo.getApkid())
                                    && !"H5".equals(appInfo.getApkid())) {
                                ListViewUtil.watchAppOpen(AppContentPagerActivity.this, appInfo.getPackName(), appInfo.getAppID());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds and wires every view in the layout and inflates the dialog layouts up front. The
     * dialogs themselves are only built on first use.
     */
    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        // Retry asks for the app details again.
        loadErrorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                loadAppInfo();
            }
        });
        // 页签按钮
        guidTab1 = (TextView) findViewById(R.id.tv_guid1);
        guidTab2 = (TextView) findViewById(R.id.tv_guid2);
        guidTab3 = (TextView) findViewById(R.id.tv_guid3);
        guidTab4 = (TextView) findViewById(R.id.tv_guid4);
        guidTab5 = (TextView) findViewById(R.id.tv_guid5);
        guidFrame4 = (FrameLayout) findViewById(R.id.fr_guid4);
        guidFrame5 = (FrameLayout) findViewById(R.id.fr_guid5);
        // Each tab moves the pager to its index. Tabs 4 and 5 both go to index 3, because
        // setupFragments puts either the gift page or the archive page there, never both.
        guidTab1.setOnClickListener(new TabClickListener(0));
        guidTab2.setOnClickListener(new TabClickListener(1));
        guidTab3.setOnClickListener(new TabClickListener(2));
        guidTab4.setOnClickListener(new TabClickListener(3));
        guidTab5.setOnClickListener(new TabClickListener(3));

        // 上部菜单
        RelativeLayout headBackLayout = ViewUtil.findActivityView(this, R.id.content_head_return_layou);
        collectionIv = ViewUtil.findActivityView(this, R.id.content_layout_top_collection_icon_iv);
        shareIcon = ViewUtil.findActivityView(this, R.id.content_pager_share_layou);
        topHeadView = ViewUtil.findActivityView(this, R.id.id_stickynavlayout_topview);
        titleTv = ViewUtil.findChildView(topHeadView, R.id.home_item_TitleTv);
        fileSizeTv = ViewUtil.findChildView(topHeadView, R.id.home_item_app_file_size_tv);
        downCountTv = ViewUtil.findChildView(topHeadView, R.id.home_item_app_down_count_tv);
        iconIv = ViewUtil.findChildView(topHeadView, R.id.home_item_IconIV);
        // 去下载
        downloadView = ViewUtil.findActivityView(this, R.id.down_progresBar);
        progressBar = ViewUtil.findChildView(downloadView, R.id.horizontal_indeterminate);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        ViewUtil.setClickListener(headBackLayout, this);
        ViewUtil.setClickListener(collectionIv, this);
        ViewUtil.setClickListener(shareIcon, this);
        shareIcon.setVisibility(View.INVISIBLE);

        shareDialogView = ViewUtil.inflateLayout(this, R.layout.share_dialog);
        shareQqTv = ViewUtil.findChildView(shareDialogView, R.id.share_to_qq);
        shareWeixinTv = ViewUtil.findChildView(shareDialogView, R.id.share_to_weixin);
        shareQqZoneTv = ViewUtil.findChildView(shareDialogView, R.id.share_to_qq_zone);
        shareWeixinZoneTv = ViewUtil.findChildView(shareDialogView, R.id.share_to_weixin_zone);
        backShareTv = ViewUtil.findChildView(shareDialogView, R.id.tv_back_share);
        shareQqTv.setOnClickListener(this);
        shareWeixinTv.setOnClickListener(this);
        shareQqZoneTv.setOnClickListener(this);
        shareWeixinZoneTv.setOnClickListener(this);
        backShareTv.setOnClickListener(this);
        downLayout = (RelativeLayout) findViewById(R.id.content_pager_down_layout);
        downLayout.setOnClickListener(this);
        redPointIv = (ImageView) findViewById(R.id.content_pager_red_point_iv);

        reportTv = (TextView) findViewById(R.id.content_detail_report_tv);
        reportTv.setVisibility(View.INVISIBLE);
        reportTv.setOnClickListener(this);
        reportDialogView = ViewUtil.inflateLayout(this, R.layout.report_dialog_layout);
        // wechatDialogView and attentionDialogView are two separate inflations of the same layout,
        // so each one has its own close button.
        wechatDialogView = ViewUtil.inflateLayout(this, R.layout.attention_wechat_dialog_layout);
        reportEdit = ViewUtil.findChildView(reportDialogView, R.id.report_dialog_et);

        attentionDialogView = ViewUtil.inflateLayout(this, R.layout.attention_wechat_dialog_layout);
        attentionBgIv = ViewUtil.findChildView(attentionDialogView, R.id.attention_bg_iv);
        attentionCloseIv = ViewUtil.findChildView(attentionDialogView, R.id.im_close);

        topDownLayout = (LinearLayout) ViewUtil.findActivityView(this, R.id.content_top_down_layout);
        ratingBar = ViewUtil.findActivityView(this, R.id.content_detail_ratingbar);
        commentIv = ViewUtil.findActivityView(this, R.id.content_pager_comment_layou);
        commentIv.setOnClickListener(this);

        // 绑定弹出框
        bindingDialogView = ViewUtil.inflateLayout(this, R.layout.binding_dialog);
        bindingCancelTv = ViewUtil.findChildView(bindingDialogView, R.id.binding_cancel_tv);
        bindingCancelTv.setOnClickListener(this);
        bindingQqTv = ViewUtil.findChildView(bindingDialogView, R.id.binding_to_qq);
        bindingQqTv.setOnClickListener(this);
        bindingWeixinTv = ViewUtil.findChildView(bindingDialogView, R.id.binding_to_weixin);
        bindingWeixinTv.setOnClickListener(this);

        withoutInstallTv = (TextView) ViewUtil.findActivityView(this, R.id.content_detail_without_install_tv);
        withoutInstallTv.setVisibility(View.INVISIBLE);
        withoutInstallTv.setOnClickListener(this);
        desTv = (TextView) ViewUtil.findActivityView(this, R.id.content_top_des_tv);
        yuyueStatusTv = (TextView) ViewUtil.findActivityView(this, R.id.yuyue_status_tv);

        reportRadioGroup = (MyRadioGroup) ViewUtil.findChildView(reportDialogView, R.id.group);
        reportCloseIv = (ImageView) ViewUtil.findChildView(reportDialogView, R.id.im_close);
        wechatCloseIv = (ImageView) ViewUtil.findChildView(wechatDialogView, R.id.im_close);
        reasonRadio1 = (RadioButton) ViewUtil.findChildView(reportRadioGroup, R.id.radio_button1);
        reasonRadio2 = (RadioButton) ViewUtil.findChildView(reportRadioGroup, R.id.radio_button2);
        reasonRadio3 = (RadioButton) ViewUtil.findChildView(reportRadioGroup, R.id.radio_button3);
        reasonRadio4 = (RadioButton) ViewUtil.findChildView(reportRadioGroup, R.id.radio_button4);
        reasonRadio5 = (RadioButton) ViewUtil.findChildView(reportRadioGroup, R.id.radio_button5);
        reasonRadio6 = (RadioButton) ViewUtil.findChildView(reportRadioGroup, R.id.radio_button6);
        // Checked by default so that it agrees with issueType's initial "1".
        reasonRadio1.setChecked(true);
        sendReportTv = (TextView) ViewUtil.findChildView(reportDialogView, R.id.tv_send_report);
        sendReportTv.setOnClickListener(this);

        // Maps the six reasons to issue types "1" to "6". An id that matches none of them leaves
        // issueType unchanged.
        reportRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                if (checkedId == reasonRadio1.getId()) {
                    issueType = "1";
                } else if (checkedId == reasonRadio2.getId()) {
                    issueType = "2";
                } else if (checkedId == reasonRadio3.getId()) {
                    issueType = "3";
                } else if (checkedId == reasonRadio4.getId()) {
                    issueType = "4";
                } else if (checkedId == reasonRadio5.getId()) {
                    issueType = "5";
                } else if (checkedId == reasonRadio6.getId()) {
                    issueType = "6";
                }
            }
        });

        // Closing the report dialog also clears the text and hides the keyboard, just as a
        // successful send does.
        reportCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                reportEdit.setText("");
                ListViewUtil.hideSoftInput(reportEdit);
            }
        });
        wechatCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // wechatDialogView is the content of feedbackDialog, so this close button
                // dismisses that dialog.
                feedbackDialog.dismiss();
            }
        });
        attentionCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noInstallDialog.dismiss();
            }
        });
        tipsLayout = (LinearLayout) findViewById(R.id.lv_guangbo);
        tipsTv = (TextView) findViewById(R.id.tv_guangbo);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.StickyNavLayout);
        tagFlowLayout = (BaseFlowLayout) findViewById(R.id.content_app_head_tag_all);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 滑动时停止播放
                JCVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        scoreTv = (TextView) findViewById(R.id.content_detail_score_tv);
        titleLayout = (RelativeLayout) findViewById(R.id.content_head_title_layout);
        headLayout = (LinearLayout) findViewById(R.id.content_app_head_layout);
    }

    /**
     * @param gameId 应用 ID
     * @param remark the report text, sent under the "qq" key
     */
    private void submitReport(String gameId, String remark) {

        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        params.put("gameid", gameId);
        // The device is described as brand and model joined with no separator.
        params.put("mobile", DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("qq", remark);
        params.put("issue", issueType);
        // Network failures are silent, and the report dialog stays open with its text.
        HttpUtils.postRequest(AppConstants.gameReportPath, params, new BaseCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result) {
                reportDialog.dismiss();
                reportEdit.setText("");
                Log.e("result", result);
                // Any reply first closes and clears the report dialog. An error of 0 then shows
                // the feedback dialog, and any other code shows a toast.
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("error") == 0) {
                    // The feedback dialog is built on the first success from wechatDialogView at
                    // 85, centered, and shown again on later successes.
                    if (firstFeedbackFlag) {
                        firstFeedbackFlag = false;
                        feedbackDialog = DialogUtils.showDialog(AppContentPagerActivity.this,
                                wechatDialogView, 85, Gravity.CENTER, false);
                    } else {
                        if (feedbackDialog.isShowing()) {
                            feedbackDialog.dismiss();
                        }
                        feedbackDialog.show();
                    }
                } else {
                    ToastUtils.showToast(AppContentPagerActivity.this, "反馈失败请稍后再试");
                }

                ListViewUtil.hideSoftInput(reportEdit);
            }
        });
    }

    /**
     * 显示 Fragment
     *
     * @param gift
     * @param appInfo
     */
    private void setupFragments(String gift, AppInfo appInfo, String archive) {
        // All five fragments share the same appInfo, download view, progress bar and pager.
        // gifFragment and archiveFragment are both built even when they are not added.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        // 详情
        detailsFragment = new ContenDetailsFragment(appInfo,
                downloadView, progressBar, viewPager);
        // 评论
        commentFragment = new ContentCommentFragment(appInfo,
                downloadView, progressBar, viewPager);
        // 推荐
        recommendFragment = new ContentRecommendFragment(appInfo,
                downloadView, progressBar, viewPager);
        // 攻略
        archiveFragment = new ContentArchiveFragment(appInfo,
                downloadView, progressBar, viewPager);
        gifFragment = new ContentGifFragment(appInfo,
                downloadView, progressBar, viewPager);
        fragmentList.add(detailsFragment);
        fragmentList.add(commentFragment);
        fragmentList.add(recommendFragment);
        // Page 3 is the gift page (tab 4), else the archive page (tab 5, hidden in the layout).
        if ("1".equals(gift)) {
            fragmentList.add(gifFragment);
        } else {
            guidFrame4.setVisibility(View.GONE);
            guidTab4.setVisibility(View.GONE);
        }
        if ("1".equals(archive) && !"1".equals(gift)) {
            fragmentList.add(archiveFragment);
            guidFrame5.setVisibility(View.VISIBLE);
        } else {
            guidFrame5.setVisibility(View.GONE);
            guidTab5.setVisibility(View.GONE);
        }

        // A new adapter is set on every successful load, which replaces any pages from an earlier
        // load.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentList));
        // The first tab starts highlighted because the new adapter opens on page 0.
        guidTab1.setTextColor(getResources().getColor(R.color.head_blue));
        // This replaces the listener set in initViews, because setOnPageChangeListener keeps only
        // one listener. MyOnPageChangeListener therefore also calls
        // JCVideoPlayer.releaseAllVideos when the page changes.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The offscreen limit keeps every page attached: with the gift page there are 4 pages and
        // limit 4, with the archive page only there are 4 pages and limit 4, and with neither
        // there are 3 pages and limit 3.
        if ("0".equals(gift)) {
            viewPager.setOffscreenPageLimit(3);
            if ("1".equals(archive)) {
                viewPager.setOffscreenPageLimit(4);
            }
        } else {
            viewPager.setOffscreenPageLimit(4);
        }
    }

    /**
     * 按屏幕宽度的六分之一设置页签宽度
     */
    public void setTabWidth() {
        //设备分辨率大小
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // One sixth of the display width in pixels; for example, 1080 pixels gives 180.
        int width = dm.widthPixels / 6;

        // The cast requires the tab's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstGuidTab.getLayoutParams();
        params.width = width;
        firstGuidTab.setLayoutParams(params);
    }

    /**
     * 收藏应用
     */
    private void collectApp() {
        // Collecting and uncollecting send the same userid and gameid to different paths.
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("gameid", appId);
        HttpUtils.postRequest(AppConstants.collectPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // Only an error of "0" changes state: appInfo, userCollect and the icon then all
                // show collected ("0"). Empty replies, other codes, parse failures and network
                // errors leave everything as it was.
                if (!"".equals(result)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        String error = jsonObject.getString("error");
                        if ("0".equals(error)) {
                            appInfo.setUser_collect("0");
                            userCollect = "0";
                            ToastUtils.showToast(AppContentPagerActivity.this, "收藏成功");
                            collectionIv.setImageResource(R.drawable.collection_yellow);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * 取消收藏应用
     */
    private void cancelCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("gameid", appId);
        HttpUtils.postRequest(AppConstants.cancelCollectPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // Mirrors collectApp: on error "0" it sets "1" in both appInfo and userCollect and
                // turns the icon gray.
                if (!"".equals(result)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        String error = jsonObject.getString("error");
                        if ("0".equals(error)) {
                            appInfo.setUser_collect("1");
                            userCollect = "1";
                            ToastUtils.showToast(AppContentPagerActivity.this, "取消收藏");
                            collectionIv.setImageResource(R.drawable.collection_gray);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id over the clicks registered with this activity in initViews.
        switch (view.getId()) {
            case R.id.content_pager_share_layou:
                ToastUtils.showToast(this, "功能开发中...");
                break;
            case R.id.share_to_qq:
                shareTo(qqMedia);
                break;
            case R.id.share_to_weixin:
                shareTo(weixinMedia);
                break;
            case R.id.share_to_qq_zone:
                shareTo(qzoneMedia);
                break;
            case R.id.share_to_weixin_zone:
                shareTo(weixinCircleMedia);
                break;
            case R.id.tv_back_share:
                shareDialog.dismiss();
                break;
            case R.id.content_head_return_layou:
                finish();
                break;
            case R.id.content_pager_down_layout:
                // 跳转到下载列表
                AppNavigator.startActivity(this,
                        AppDownManagerActivity.class);
                break;
            case R.id.content_detail_report_tv:
                // The report dialog is built from reportDialogView on the first click and reused
                // afterwards.
                if (firstReportFlag) {
                    firstReportFlag = false;
                    reportDialog = DialogUtils.showDialog(AppContentPagerActivity.this, reportDialogView,
                            85, Gravity.CENTER, false);
                } else {
                    if (reportDialog.isShowing()) {
                        reportDialog.dismiss();
                    }
                    reportDialog.show();
                }
                break;
            case R.id.content_detail_without_install_tv:
                try {
                    // The no-install dialog comes from DialogUtils.createWebDialog with "0" on the
                    // first click and is reused afterwards. The try keeps a failure here from
                    // leaving the click handler.
                    if (firstNoInstallFlag) {
                        firstNoInstallFlag = false;
                        noInstallDialog = DialogUtils.createWebDialog(this, "0");
                    } else {
                        if (noInstallDialog.isShowing()) {
                            noInstallDialog.dismiss();
                        }
                        noInstallDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_send_report:
                // 上报反馈
                String qq = reportEdit.getText().toString().trim();
                // Sends only when the app id is non-empty, and the text goes out exactly as typed.
                if (ValidationUtils.isNotEmptyValue(appInfo.getAppID())) {
                    submitReport(appInfo.getAppID(), reportEdit.getText().toString());
                }
                break;
            case R.id.content_layout_top_collection_icon_iv:
                // userCollect "0" means collected, so a click uncollects. Any other value, null
                // before loading included, collects instead.
                if ("0".equals(userCollect)) {
                    cancelCollect();
                } else {
                    collectApp();
                }
                break;
            case R.id.content_pager_comment_layou:
                try {
                    // Opens CommentActivity only for apps with a package name and a non-empty
                    // stored token. hub_id is picked in this order: getIsBaiduApp() gives "996",
                    // getIsTencentApp() gives "997", apkid "wandou" gives "998", any other apkid
                    // gives "999", and otherwise "0". For example, no flags and apkid "H5" give
                    // "999".
                    if (ValidationUtils.isNotEmptyValue(appInfo.getPackName())) {
                        if (ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("gameId", appInfo.getAppID());
                            if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                                bundle.putString("hub_id", "996");
                            } else if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                                bundle.putString("hub_id", "997");
                            } else if (ValidationUtils.isNotEmptyValue(appInfo.getApkid())) {
                                if ("wandou".equals(appInfo.getApkid())) {
                                    bundle.putString("hub_id", "998");
                                } else {
                                    bundle.putString("hub_id", "999");
                                }
                            } else {
                                bundle.putString("hub_id", "0");
                            }
                            AppNavigator.startActivityWithBundle(this, CommentActivity.class, bundle);
                        } else {
                            ToastUtils.showToast(this, "功能开发中...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.binding_cancel_tv:
                bindingDialog.dismiss();
                break;
            case R.id.binding_to_qq:
                // Starts an OAuth login, and the result reaches authListener through
                // onActivityResult.
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, this.authListener);
                break;
            case R.id.binding_to_weixin:
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, this.authListener);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs activity results forwarded to it so it can deliver login and share
        // outcomes to authListener and shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    /**
     * Shares the app's web page, using the brief as the description, the icon as the thumbnail and
     * a title built around the app name. Before the details load, appInfo is null; the exception
     * is caught and nothing is shared.
     */
    private void shareTo(SHARE_MEDIA platform) {
        try {
            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(platform);
            UMWeb web = new UMWeb(shareUrl);
            web.setDescription(appBrief);
            web.setTitle("快来和我一起玩" + appTitle + "吧，很不错呦");
            web.setThumb(new UMImage(this, appInfo.getIcon()));
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报分享成功,提示获得的金币
     */
    private void reportShareReward() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", appInfo.getAppID());
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtils.postRequest(AppConstants.discoverSharePath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String error = jsonObject.getString("error");

                    if ("0".equals(error)) {
                        String amount = jsonObject.getString("amount");
                        // A non-empty amount other than "0" is announced, so "5" gives "分享获得+5金币";
                        // otherwise the toast is just "分享成功". Other error codes show nothing.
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

        });
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity is reached only
     * through activityRef.
     */
    private static class ActivityHandler extends Handler {

        final WeakReference<AppContentPagerActivity> activityRef;

        public ActivityHandler(AppContentPagerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContentPagerActivity activity = this.activityRef.get();

            if (null != activity && msg.what == 0) {
                AppInfo appInfo = (AppInfo) msg.obj;

            }
        }
    }

    /**
     * 页签按钮
     */
    public class TabClickListener implements OnClickListener {
        /**
         * The pager index this tab selects, fixed when the listener is constructed.
         */
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View view) {

            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Installed by setupFragments after the adapter is set. It records currentPage and recolors
     * the tab labels.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll movement hides the load-error layout.
            if (loadErrorLayout != null) {
                loadErrorLayout.hide();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the selected tab and resets the others. Positions beyond 3 change
            // nothing.
            // 滑动时停止播放
            JCVideoPlayer.releaseAllVideos();
            currentPage = position;
            switch (currentPage) {
                case 0:
                    guidTab1.setTextColor(getResources().getColor(R.color.head_blue));
                    guidTab2.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab3.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab4.setTextColor(getResources().getColor(R.color.text_black));
                    try {
                        if (guidTab5 != null) {
                            guidTab5.setTextColor(getResources().getColor(R.color.text_black));
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    guidTab2.setTextColor(getResources().getColor(R.color.head_blue));
                    guidTab1.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab3.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab4.setTextColor(getResources().getColor(R.color.text_black));
                    try {
                        if (guidTab5 != null) {
                            guidTab5.setTextColor(getResources().getColor(R.color.text_black));
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 2:
                    guidTab3.setTextColor(getResources().getColor(R.color.head_blue));
                    guidTab1.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab2.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab4.setTextColor(getResources().getColor(R.color.text_black));
                    try {
                        if (guidTab5 != null) {
                            guidTab5.setTextColor(getResources().getColor(R.color.text_black));
                        }
                    } catch (Exception e) {

                    }
                    break;
                // Index 3 holds either the gift page or the archive page, so tab 4 and tab 5 are
                // both highlighted. At most one of them is visible.
                case 3:
                    guidTab4.setTextColor(getResources().getColor(R.color.head_blue));
                    try {
                        if (guidTab5 != null) {
                            guidTab5.setTextColor(getResources().getColor(R.color.head_blue));
                        }
                    } catch (Exception e) {

                    }
                    guidTab1.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab2.setTextColor(getResources().getColor(R.color.text_black));
                    guidTab3.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 收到下载页面回调
     */
    class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This only turns the red point on. Hiding it is left to onResume, which checks the
            // download list again.
            if (intent.getAction().equals(AppConstants.downloadChangeAction)) {
                redPointIv.setVisibility(View.VISIBLE);
            }
        }
    }
}
