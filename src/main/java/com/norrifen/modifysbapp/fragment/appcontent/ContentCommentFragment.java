/*
 * Shows an app's comments under a rating summary header and loads them page by page from
 * AppConstants.commentItemPath. The user replies to them through an emoji input panel.
 * onActivityCreated runs initViews and loadComments once. loadComments rebuilds the adapter and
 * header from the first page, and the list's load-more calls loadMoreComments, which appends later
 * pages using the shared pageIndex counter. A reply starts in onItemAdded, which stores
 * replyTarget and opens the panel, and continues in onSend, which passes the text to
 * CommentOperator; onItemUpdated and onItemRemoved then edit the adapter's posts. When the "bind"
 * preference is "0", a binding dialog runs a UMShareAPI OAuth flow whose result goes to
 * ListViewUtil.bindAccount.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.download.contentProgres.DownContentD.OnDownloadStartListener;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CommentActivity;
import com.norrifen.modifysbapp.activity.PostsDetailActivity;
import com.norrifen.modifysbapp.adapter.PostListAdapter2;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.GameEmojiLayout;
import com.norrifen.modifysbapp.emoji.GameEmojiLayout.GameEmojiSendListener;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.ReplyBean;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.receiver.CommentReceiver;
import com.norrifen.modifysbapp.receiver.CommentUpdateListener;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.IconCallback;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil.ActionType;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.DrawableCenterTextView;
import com.norrifen.modifysbapp.view.HoriProgressView;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.norrifen.modifysbapp.view.refresh.RefreshListview.RefreshListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * Comment list
 */

public class ContentCommentFragment extends Fragment implements OnClickListener,
        GameEmojiSendListener, IconCallback, RefreshListener {
    /**
     * App whose comments are shown; set by the constructor and restored from the "app" key in
     * onCreateView, and read by every request and every hub_id choice below.
     */
    AppInfo appParam;
    AppInfo currentApp;
    private View rootView;
    private View headView;
    private RefreshListview listView;
    private TextView peopleNumTv;
    /**
     * Last commentPeopleNum read by updateHeadScore and formatted into peopleNumTv; it keeps its
     * old value when a response fails to parse before that key.
     */
    private int commentPeopleNum;
    private LinearLayout scoreLayout;
    private RatingBar ratingBar;
    private String pendingText;
    private LoadDataErrorLayout errorLayout;
    private List<PostBean> comments;
    private PostListAdapter2 commentAdapter;
    private PostBean postInfo;
    private CommentReceiver commentReceiver;
    private CommentOperator commentSender;
    private GameEmojiLayout emojiLayout;
    private List<ReplyBean> appList;

    private int childHeight;
    /**
     * Post or reply that the open input panel answers; set by onItemAdded and passed to
     * CommentOperator.sendComment by onSend, null again once the panel closes.
     */
    private ListViewUtil replyTarget;

    /**
     * Guards onActivityCreated so views, the receiver and the first request are set up once per
     * fragment instance, even when onCreateView returns the kept rootView again.
     */
    boolean firstLoad = true;
    /**
     * Page to request next: loadComments sends the current value and sets it to 2 on success,
     * while loadMoreComments sends it and increments it only when the server answers error 0.
     */
    int pageIndex = 1;
    /**
     * Category code chosen in loadComments next to catid and later passed to
     * ListViewUtil.bindAccount; it stays null until loadComments has run.
     */
    private String categoryId;
    String typeFlag = "1";
    private ArrayList<String> pendingItems = new ArrayList<>();
    /**
     * Shows a failure toast for message codes 0 and 2; any other code does nothing.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 0:// 删除失败
                    ToastUtils.showToast(getActivity(), "删除失败，请稍再试");
                    break;
                case 2:
                    Toast.makeText(getActivity(), "回复失败，请稍候再试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };
    DrawableCenterTextView actionButton;
    TextView stateTextView;

    /**
     * Required because the framework recreates fragments through a no-argument constructor; such
     * an instance has no download view, progress bar or pager, and gets appParam back only from
     * saved state.
     */
    public ContentCommentFragment() {
    }

    /**
     * Arguments passed here live only in fields and are lost if the system recreates the fragment;
     * of them, only appParam is written by onSaveInstanceState.
     */
    @SuppressLint("ValidFragment")
    public ContentCommentFragment(AppInfo appInfo,
                                  DownContentD downloadContent, ProgressBar progressBar, ViewPager pager) {
        this.appParam = appInfo;
        this.downloadContent = downloadContent;
        this.progressBar = progressBar;
        this.viewPager = pager;
    }

    @Override
    public void onResume() {
        // Pager page 1 re-attaches the download listener, and pages 1 and 2 close the emoji panel;
        // emojiLayout is assigned in initViews, which onActivityCreated runs before the first
        // onResume.
        if (ValidationUtils.isNotEmptyValue(viewPager)) {
            if (viewPager.getCurrentItem() == 1) {
                initDownloadListener();
                emojiLayout.setVisibility(View.GONE);
            }
            if (viewPager.getCurrentItem() == 2) {
                emojiLayout.setVisibility(View.GONE);
            }

        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 获取当前页面布局
        if (rootView == null) {
            // The inflated root is kept in a field and reused, so a view rebuilt by the pager
            // keeps its list, header and adapter; it must first be detached from any earlier
            // parent, as the next lines do.
            rootView = inflater.inflate(R.layout.content_listview_pager, null);
        }
        // 获得当前页面的父类，
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // 若父类存在
        if (viewGroup != null) {
            // 删除之前的view，这是为了保证在添加的时候view没有存在的父类
            viewGroup.removeView(rootView);
        }

        // Restores the app saved under "app" by onSaveInstanceState.
        if (savedInstanceState != null) {
            appParam = (AppInfo) savedInstanceState.getSerializable("app");
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstLoad) {
            initViews();
            firstLoad = false;
            try {
                // Any exception escaping the first request is printed instead of ending the
                // activity; initViews has already finished by then.
                loadComments();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the app is saved; comments, pageIndex and the dialog state are rebuilt or reset on
        // recreation.
        outState.putSerializable("app", appParam);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can run before the views exist; initDownloadListener swallows the exceptions that a
        // missing field causes.
        if (this.getUserVisibleHint()) {
            initDownloadListener();
        }
    }

    /**
     * Sets the state text to "打开" for apkid "H5" and sets a new download-start listener on
     * downloadContent on every call. The listener records the download through
     * ListViewUtil.recordDownload only when the "content_open" preference is true and the app is
     * none of these: getIsBaiduApp "y", getIsTencentApp "1", or apkid "wandou" or "H5". The
     * try/catch absorbs a null appParam or downloadContent, as left by the no-argument
     * constructor.
     */
    public void initDownloadListener() {
        try {
            if (ValidationUtils.isNotEmptyValue(appParam.getApkid()) && "H5".equals(appParam.getApkid())) {
                stateTextView.setText("打开");
            }
            downloadContent
                    .setIcontentDownListener(new OnDownloadStartListener() {

                        @Override
                        public void onDownloadStart(AppInfo appinfo) {
                            if (PrefsUtils.getBoolean("content_open")) {
                                if (!"y".equals(appinfo.getIsBaiduApp()) && !"1".equals(appinfo.getIsTencentApp())
                                        && !"wandou".equals(appinfo.getApkid()) && !"H5".equals(appinfo.getApkid())) {
                                    ListViewUtil.recordDownload(
                                            getActivity(),
                                            appinfo.getPackName(), appinfo.getAppID());
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // downloadContent is absent after the no-argument constructor, and stateTextView then
        // stays null.
        if (ValidationUtils.isNotEmptyValue(downloadContent)) {
            stateTextView = ViewUtil.findChildView(downloadContent,
                    R.id.vqs_content_app_StateTextTv);
        }
        // 获取手动添加头布局
        headView = ViewUtil.inflateLayout(getActivity(),
                R.layout.comment_head_layout);
        peopleNumTv = ViewUtil.findChildView(headView,
                R.id.comment_head_view_people_number_id);
        listView = ViewUtil.findChildView(rootView,
                R.id.id_stickynavlayout_innerscrollview);
        // While the emoji panel is open, any touch on the list closes it and consumes the event,
        // so the first tap only dismisses the panel; otherwise returning false lets the list
        // scroll and handle clicks as usual.
        listView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean dispatchHandled = false;
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    onItemAdded(View.GONE, null);
                    dispatchHandled = true;
                }
                return dispatchHandled;
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        // Pull-to-refresh is off and bottom loading is on, so reaching the end calls onLoadMore; a
        // full reload happens only through the comment broadcast.
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setListViewListener(this);
        errorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.load_data_error_layout);

        // CommentOperator is given this fragment as its IconCallback, and loadComments also sets
        // it as the adapter's item callback.
        commentSender = new CommentOperator(this);
        emojiLayout = (GameEmojiLayout) rootView.findViewById(R.id.postdetail_emojilayout);
        // The host activity's intent must carry extras; getExtras() returns null otherwise, and
        // initViews would fail here before the receiver and dialog are set up.
        postInfo = (PostBean) getActivity().getIntent().getExtras()
                .get("postinfo");

        emojiLayout.setSendDataListener(this);

        // 注册接收评论更新receiver
        commentReceiver = new CommentReceiver();
        // Registered once here and unregistered in onDestroy; any broadcast with action "pinglun"
        // reaches commentReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pinglun");
        getActivity().registerReceiver(commentReceiver, filter);
        commentReceiver.setCommentUpdateListener(new CommentUpdateListener() {
            @Override
            public void onCommentUpdate(String type) {
                errorLayout.hideLoading();
                // Only type "1" reloads. The header is removed first because loadComments adds it
                // again on success, and pageIndex returns to 1 so the list restarts from the first
                // page.
                if ("1".equals(type)) {
                    if (headView != null) {
                        listView.removeHeaderView(headView);
                    }
                    pageIndex = 1;
                    loadComments();
                }
            }
        });

        // The binding dialog's view is built once here; onItemAdded shows it and onClick handles
        // its cancel and two platform buttons.
        bindDialogView = ViewUtil.inflateLayout(getActivity(),
                R.layout.binding_dialog);
        bindCancelTv = ViewUtil.findChildView(bindDialogView,
                R.id.binding_cancel_tv);
        bindCancelTv.setOnClickListener(this);
        bindQqTv = ViewUtil
                .findChildView(bindDialogView, R.id.binding_to_qq);
        bindQqTv.setOnClickListener(this);
        bindWeixinTv = ViewUtil.findChildView(bindDialogView,
                R.id.binding_to_weixin);
        bindWeixinTv.setOnClickListener(this);

        scoreLayout = (LinearLayout) ViewUtil.findChildView(headView,
                R.id.content_comment_score_layout);
        ratingBar = (RatingBar) ViewUtil.findChildView(headView,
                R.id.content_comment_ratingbar);
        scoreLayout.setOnClickListener(this);
        ratingBar.setOnClickListener(this);
        ratingBar
                .setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar bar, float rating,
                                                boolean fromUser) {

                        // Without a saved "token", a change of rating only shows a toast and opens
                        // nothing.
                        if (ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {
                            ToastUtils.showToast(getActivity(), "功能开发中...");
                        } else {
                            try {

                                Bundle bundle = new Bundle();
                                bundle.putString("gameId", appParam.getAppID());
                                // hub_id precedence: a non-empty getIsBaiduApp gives "996", else a
                                // non-empty getIsTencentApp gives "997", else a non-empty apkid
                                // gives "998" for "wandou" and "999" for any other value, and "0"
                                // when none is set; for example, an app with only apkid "H5" gets
                                // "999".
                                if (ValidationUtils.isNotEmptyValue(appParam.getIsBaiduApp())) {
                                    bundle.putString("hub_id", "996");
                                } else if (ValidationUtils.isNotEmptyValue(appParam
                                        .getIsTencentApp())) {
                                    bundle.putString("hub_id",
                                            "997");
                                } else if (ValidationUtils.isNotEmptyValue(appParam.getApkid())){
                                    if ("wandou".equals(appParam.getApkid())) {
                                        bundle.putString("hub_id",
                                                "998");
                                    } else {
                                        bundle.putString("hub_id",
                                                "999");
                                    }
                                } else {
                                    bundle.putString("hub_id", "0");
                                }
                                AppNavigator.startActivityWithBundle(getActivity(),
                                        CommentActivity.class, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Requests the first page and rebuilds the whole list from the answer. catid and categoryId
     * are chosen in this order: apkid "H5", then getIsBaiduApp, then apkid "wandou", else the
     * default, so an H5 app also flagged by getIsBaiduApp still gets catid "25" and category
     * "999". If appParam throws, the catch keeps the partly filled map and the request is still
     * sent.
     */
    private void loadComments() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("crc", PrefsUtils.getString("crc"));
        try {
            if ("H5".equals(appParam.getApkid())) {
                paramsMap.put("catid", "25");
                categoryId = "999";
            } else if (ValidationUtils.isNotEmptyValue(appParam
                    .getIsBaiduApp())) {
                paramsMap.put("catid", "996");
                categoryId = "996";
            } else if ("wandou".equals(appParam.getApkid())) {
                paramsMap.put("catid", "998");
                categoryId = "998";
            } else {
                paramsMap.put("catid", "12");
                categoryId = "0";
            }
            paramsMap.put("page", pageIndex);
            paramsMap.put("id", appParam.getAppID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtils.request(AppConstants.commentItemPath, paramsMap,
                new LoadErrorCallback<String>(getActivity(), errorLayout) {
                    @Override
                    public void onSuccess(String result) {
                        // An empty body changes nothing, including the loading state of
                        // errorLayout.
                        if (ValidationUtils.isNotEmptyValue(result)) {
                            try {
                                // A missing "error" key throws here and skips every update below.
                                JSONObject postsObj = new JSONObject(result);
                                int error = postsObj.getInt("error");
                                // The header score and the header itself are applied for any error
                                // code; addHeaderView runs on every parsed response, which is why
                                // the reload path removes the header first.
                                updateHeadScore(postsObj);
                                listView.addHeaderView(headView);
                                errorLayout.hideLoading();
                                if (error == 0) {
                                    String pData = postsObj.getString("data");
                                    comments = parseComments(pData);
                                    // With error 0, this header section is hidden even if the
                                    // returned page is empty.
                                    headView.findViewById(R.id.shafa_linear)
                                            .setVisibility(View.GONE);
                                    commentAdapter = new PostListAdapter2(
                                            getActivity(), comments);
                                    commentAdapter.setPosts(comments);
                                    commentAdapter
                                            .setItemCallback(commentSender);
                                    listView.setAdapter(commentAdapter);
                                    // For example, a first page of 10 posts leaves the footer
                                    // normal and the next onLoadMore asks for page 2, while 7
                                    // posts mark the list as complete.
                                    pageIndex = 2;
                                    // 不足10条，说明已获取全部数据
                                    if (comments.size() < 10) {
                                        listView.getFrooterLayout().showNoMoreData();
                                    } else {
                                        // A reload after a post starts over, so an earlier end is
                                        // cleared.
                                        listView.getFrooterLayout().showNormal();
                                    }
                                } else {
                                    // A non-zero error still installs an adapter on the comments
                                    // field as it stands and marks the list as complete.
                                    commentAdapter = new PostListAdapter2(
                                            getActivity(), comments);
                                    commentAdapter.setPosts(comments);
                                    commentAdapter
                                            .setItemCallback(commentSender);
                                    listView.setAdapter(commentAdapter);
                                    listView.getFrooterLayout().showNoMoreData();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Requests pageIndex with the same catid order as loadComments but leaves categoryId
     * unchanged, and appends the results to the adapter that loadComments created. The comments
     * field is overwritten with only the newly fetched page.
     */
    private void loadMoreComments() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("crc", PrefsUtils.getString("crc"));
        if ("H5".equals(appParam.getApkid())) {
            paramsMap.put("catid", "25");
        } else if (ValidationUtils.isNotEmptyValue(appParam
                .getIsBaiduApp())) {
            paramsMap.put("catid", "996");
        } else if ("wandou".equals(appParam.getApkid())) {
            paramsMap.put("catid", "998");
        } else {
            paramsMap.put("catid", "12");
        }
        paramsMap.put("page", pageIndex);
        paramsMap.put("id", appParam.getAppID());

        HttpUtils.request(AppConstants.commentItemPath, paramsMap,
                new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (ValidationUtils.isNotEmptyValue(result)) {
                            try {
                                JSONObject postsObj = new JSONObject(result);
                                int error = postsObj.getInt("error");
                                if (error == 0) {
                                    String pData = postsObj.getString("data");
                                    comments = parseComments(pData);
                                    // appendPosts adds the new page after the posts already shown,
                                    // and notifyDataSetChanged redraws the list.
                                    commentAdapter.appendPosts(comments);
                                    commentAdapter.notifyDataSetChanged();

                                    listView.stopLoadMore();
                                    // For example, if page 2 returns 4 posts, they are appended,
                                    // the footer shows no more data and pageIndex becomes 3.
                                    if (comments.size() < 10) {
                                        listView.getFrooterLayout().showNoMoreData();
                                    }
                                    pageIndex++;
                                } else {
                                    // A non-zero error marks the end without advancing pageIndex.
                                    listView.getFrooterLayout().showNoMoreData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // On load-more failure or cancellation, the footer's loading state is ended.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        listView.stopLoadMore();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * Turns the "data" JSON array into PostBean objects. getString throws JSONException for any
     * missing key, and the catch sits outside the loop, so one bad item ends parsing and returns
     * the posts finished before it. An unparsable pData gives an empty list.
     */
    private List<PostBean> parseComments(String pData) {
        List<PostBean> posts = new ArrayList<PostBean>();
        try {
            // 解析json数据
            JSONArray array = new JSONArray(pData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = (JSONObject) array.get(i);
                PostBean post = new PostBean();
                if (ValidationUtils.isNotEmptyValue(itemObj.getString("id"))) {
                    post.setId(itemObj.getString("id"));
                }
                if (ValidationUtils
                        .isNotEmptyValue(itemObj.getString("hub_id"))) {
                    post.setHub_id(itemObj.getString("hub_id"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj
                        .getString("support"))) {
                    post.setSupport(itemObj.getString("support"));
                }
                if (ValidationUtils
                        .isNotEmptyValue(itemObj.getString("content"))) {
                    post.setContent(itemObj.getString("content"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj
                        .getString("creat_at"))) {
                    post.setCreat_at(itemObj.getString("creat_at"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj
                        .getString("user_id"))) {
                    post.setUser_id(itemObj.getString("user_id"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj
                        .getString("user_avatar"))) {
                    post.setUser_avatar(itemObj.getString("user_avatar"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj
                        .getString("user_nickname"))) {
                    post.setUser_nickname(itemObj
                            .getString("user_nickname"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj
                        .getString("user_honor"))) {
                    post.setUser_honor(itemObj.getString("user_honor"));
                }
                // pic is a comma-separated list: for hub_id "5" the whole string is stored as a
                // video URL, and otherwise each URL becomes a full image plus a thumbnail.
                if (!ValidationUtils.isEmptyValue(itemObj.getString("pic"))) {
                    String pic = itemObj.getString("pic");
                    String[] imageArr = pic.split(",");
                    if (imageArr.length > 0
                            && !"5".equals(itemObj.getString("hub_id"))) {
                        List<String> imgUrls = Arrays.asList(imageArr);
                        List<String> thumbUrls = new ArrayList<>();
                        // 生成缩略图的地址
                        for (int j = 0; j < imgUrls.size(); j++) {
                            String imgUrl = imgUrls.get(j);
                            // A URL without a dot makes substring throw, which ends parsing at
                            // this item.
                            String suffix = imgUrl.substring(imgUrl
                                    .lastIndexOf("."));
                            // The thumbnail replaces everything from the last dot on with
                            // "200x200.jpg"; for example, "img/a.png" becomes "img/a200x200.jpg".
                            String thumbUrl = imgUrl.substring(0,
                                    imgUrl.lastIndexOf("."))
                                    + "200x200.jpg";
                            thumbUrls.add(thumbUrl);
                        }
                        // Full URLs are kept for viewing, while the ImageInfo objects carry only
                        // the thumbnails.
                        post.setImageUrls(imgUrls);
                        ArrayList<ImageInfo> images = new ArrayList<>();
                        for (int j = 0; j < thumbUrls.size(); j++) {
                            ImageInfo imageInfo = new ImageInfo(
                                    thumbUrls.get(j));
                            images.add(imageInfo);
                        }
                        post.setImages(images);
                    } else if ("5".equals(itemObj.getString("hub_id"))) {
                        post.setVedioUrl(pic);
                    }
                }
                if (ValidationUtils.isNotEmptyValue(itemObj.getString("score"))) {
                    post.setScore(itemObj.getString("score"));
                }
                if (ValidationUtils.isNotEmptyValue(itemObj.getString("replyCount"))) {
                    post.setReplyCount(itemObj.getString("replyCount"));
                }
                // These keys are read without an empty check, so their values are stored as they
                // come, including empty strings.
                post.setMurl(itemObj.getString("murl"));
                post.setEquipment(itemObj.getString("equipment"));
                // 获取评论
                List<CommentInfo> comments = parseReplies(itemObj
                        .getString("comment"));
                // Replies come from the "comment" string parsed by parseReplies; the local list
                // declared above shadows the field of the same name.
                post.setComments(comments);
                post.setUser_gender(itemObj.getString("user_gender"));
                post.setUser_honor_icon(itemObj.getString("user_honor_icon"));
                post.setUser_level_icon(itemObj.getString("user_level_icon"));
                post.setUser_level(itemObj.getString("user_level"));
                if (!ValidationUtils.isEmptyValue(itemObj
                        .getString("pinglunkuang"))) {
                    post.setPinglunkuang(itemObj.getString("pinglunkuang"));
                }
                // 设置勋章
                if (!ValidationUtils.isEmptyValue(itemObj.getString("xunzhang"))) {
                    // xunzhang is checked as a string and then read as an array of objects that
                    // each have "url"; the later cast to ArrayList holds because the list is
                    // created as one.
                    JSONArray xunzhangsArray = itemObj.getJSONArray("xunzhang");
                    List<String> xunzhangUrls = new ArrayList<>();
                    for (int j = 0; j < xunzhangsArray.length(); j++) {
                        xunzhangUrls.add(xunzhangsArray.getJSONObject(j)
                                .getString("url"));
                    }
                    post.setXunzhang((ArrayList<String>) xunzhangUrls);
                }
                posts.add(post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return posts;
    }

    /**
     * Turns a post's "comment" JSON array into CommentInfo replies; null or empty input gives an
     * empty list. A sender or target user is attached only when its name is non-empty, so an id
     * without a name never reaches the reply. As in parseComments, a missing key ends the loop and
     * returns the replies parsed so far.
     */
    private List<CommentInfo> parseReplies(String cData) {
        List<CommentInfo> replies = new ArrayList<>();
        try {
            if (ValidationUtils.isNotEmptyValue(cData)) {
                JSONArray array = new JSONArray(cData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = (JSONObject) array.get(i);
                    CommentInfo reply = new CommentInfo();
                    UserInfo replyUserInfo = new UserInfo();
                    UserInfo replyToUserInfo = new UserInfo();
                    if (ValidationUtils
                            .isNotEmptyValue(itemObj.getString("user_id"))) {
                        replyUserInfo.setUserid(itemObj.getString("user_id"));
                    }
                    if (ValidationUtils.isNotEmptyValue(itemObj
                            .getString("user_name"))) {
                        replyUserInfo.setNickname(itemObj
                                .getString("user_name"));
                        reply.setReplyUser(replyUserInfo);
                    }
                    if (ValidationUtils.isNotEmptyValue(itemObj
                            .getString("content"))) {
                        reply.setCommentContent(itemObj.getString("content"));
                    }

                    if (ValidationUtils.isNotEmptyValue(itemObj
                            .getString("com_user_id"))) {
                        replyToUserInfo.setUserid(itemObj
                                .getString("com_user_id"));
                    }

                    if (ValidationUtils.isNotEmptyValue(itemObj
                            .getString("com_user_name"))) {
                        replyToUserInfo.setNickname(itemObj
                                .getString("com_user_name"));
                        reply.setReplyToUser(replyToUserInfo);
                    }
                    if (ValidationUtils
                            .isNotEmptyValue(itemObj.getString("id"))) {
                        reply.setCommentId(itemObj.getString("id"));
                    }
                    if (ValidationUtils.isNotEmptyValue(itemObj
                            .getString("comment_id"))) {
                        // comment_id goes to setIsHaveCommentId; a reply lacking it leaves that
                        // value unset.
                        reply.setIsHaveCommentId(itemObj
                                .getString("comment_id"));
                    }

                    replies.add(reply);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return replies;
    }

    /**
     * 更新头部评分
     */
    private void updateHeadScore(JSONObject object) {
        // Fills the header from scoreTotalNum, commentPeopleNum and commentProgress. A missing key
        // or a bad number throws before the first view update, so the header then keeps its
        // previous text.
        try {
            TextView commentScoreTv = ViewUtil.findChildView(headView,
                    R.id.comment_head_view_score_id);
            // 全部总的评分-共多少人评分
            float totalScore = 0;
            int[] progress = new int[5];
            if (object != null) {
                // The score is rounded to a whole number and shown doubled: "4.4" rounds to 4 and
                // 8.0 is passed to setTextIfChanged, while "4.6" gives 10.0.
                totalScore = Math.round(Float.valueOf(object.getString(
                        "scoreTotalNum").toString())); // 全部总的评分
                commentPeopleNum = object.getInt("commentPeopleNum"); // 共多少人评分
                String des = object.getString("commentProgress");
                // commentProgress must hold at least five "|"-separated integers; for example,
                // "50|25|10|10|5" fills progress[0] to progress[4], and fewer parts throw and skip
                // the whole update.
                String commentProgress[] = des.split("\\|");
                for (int i = 0; i < 5; i++) {
                    progress[i] = Integer.parseInt(commentProgress[i]);
                }
            }

            ViewUtil.setTextIfChanged(commentScoreTv, totalScore * 2);
            ViewUtil.setFormattedText(peopleNumTv,
                    R.string.comment_head_comment_people_number,
                    commentPeopleNum);
            // 设置每个progress百分比占比
            int[] progressLayoutId = new int[]{
                    R.id.comment_head_view_progress_layout_one,
                    R.id.comment_head_view_progress_layout_two,
                    R.id.comment_head_view_progress_layout_three,
                    R.id.comment_head_view_progress_layout_four,
                    R.id.comment_head_view_progress_layout_five};

            for (int num = 0; num < progressLayoutId.length; num++) {
                if (num < progress.length) {
                    View progressLayout = ViewUtil.findChildView(headView,
                            progressLayoutId[num]);
                    HoriProgressView progressView = ViewUtil.findChildView(
                            progressLayout,
                            R.id.comment_head_view_progress_id);
                    // A zero share still draws a bar of 1 so it stays visible, while the
                    // percentage text shows 0.
                    if (progress[num] == 0) {
                        progressView.setProgress(1);
                    } else {
                        progressView.setProgress(progress[num]);
                    }

                    TextView percentTv = ViewUtil.findChildView(
                            progressLayout,
                            R.id.comment_head_view_percentage_id);
                    ViewUtil.setFormattedText(percentTv,
                            R.string.comment_head_percentage_text,
                            progress[num]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getItemAtPosition counts header views, and a header added by addHeaderView has null data, so
     * a tap on the header opens nothing. A tapped post opens PostsDetailActivity with its id and
     * an empty "master".
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PostBean postInfo = (PostBean) parent
                    .getItemAtPosition(position);
            if (ValidationUtils.isNotEmptyValue(postInfo)) {
                Intent intent = new Intent(getContext(),
                        PostsDetailActivity.class);
                intent.putExtra("postid", postInfo.getId());
                intent.putExtra("master", "");
                startActivity(intent);
            }
        }
    };

    /**
     * Pull refresh is disabled in initViews, so a refresh request is only ended.
     */
    @Override
    public void onRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        loadMoreComments();
    }

    ProgressBar progressBar;
    DownContentD downloadContent;
    private ViewPager viewPager;

    /**
     * The text goes through CommentOperator with the adapter's posts and replyTarget, then the
     * panel closes, which resets replyTarget to null. commentAdapter must exist, so the first page
     * must have loaded.
     */
    @Override
    public void onSend(EditText contentEt, String content) {
        if (commentSender != null) {
            commentSender.sendComment(commentAdapter.getPosts(), content,
                    replyTarget);
        }
        onItemAdded(View.GONE, null);
    }

    /**
     * Called with a post's position in the adapter and a new reply. The reply is appended and
     * replyCount rises by one: "4" becomes "5", and an empty count becomes "1". The input is
     * cleared and its hint reset even when comment is null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onItemUpdated(int position, CommentInfo comment) {
        // 刷新评论列表
        if (comment != null) {
            ((PostBean) commentAdapter.getPosts().get(position)).getComments()
                    .add(comment);
            // 评论数加1
            String replyCount = ((PostBean) commentAdapter.getPosts().get(position)).getReplyCount();
            int i = ValidationUtils.isNotEmptyValue(replyCount) ? Integer.valueOf(replyCount) : 0;
            ((PostBean) commentAdapter.getPosts().get(position)).setReplyCount(String.valueOf(i + 1));
            commentAdapter.notifyDataSetChanged();
        }

        emojiLayout.getSendContentEt().setText("");
        emojiLayout.getSendContentEt().setHint(
                getResources().getString(R.string.write_discuss));
    }

    @Override
    public void onNameChanged(int position, String newName) {

    }

    /**
     * Removes only the first post whose id equals itemId and refreshes the list; itemId must be
     * non-null, and an unknown id leaves the list unchanged.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onItemRemoved(String itemId) {
        List<PostBean> posts = commentAdapter.getPosts();
        for (int i = 0; i < posts.size(); i++) {
            if (itemId.equals(posts.get(i).getId())) {
                posts.remove(i);
                commentAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the reply panel for VISIBLE or closes it for GONE. Opening needs a non-null
     * listViewUtil, whose replyUser picks either a "回复：" hint with the nickname or the default
     * hint. Closing with null, as onSend and the list touch listener do, skips the scroll step.
     */
    @Override
    public void onItemAdded(int visibility, ListViewUtil listViewUtil) {
        // When the "bind" preference is "0", the account-binding dialog is shown instead of
        // opening the input panel; closing the panel needs no binding. The dialog is created on
        // the first call and reshown on later calls.
        if (View.VISIBLE == visibility && "0".equals(PrefsUtils.getString("bind"))) {
            // bindDialogCreated being true means the dialog has not been built yet.
            if (bindDialogCreated) {
                bindDialog = DialogUtils.showDialog(getActivity(),
                        bindDialogView, 85, 17,
                        false);
                bindDialogCreated = false;
            } else {
                // A dialog already showing is dismissed before show() is called again.
                if (ValidationUtils.isNotEmptyValue(bindDialog)) {
                    if (bindDialog.isShowing()) {
                        bindDialog.dismiss();
                    }
                    bindDialog.show();
                }
            }
        } else {
            // The target is stored before scrolling, so onSend knows which post or reply it
            // answers.
            replyTarget = listViewUtil;
            emojiLayout.setVisibility(visibility);
            scrollToTarget(listViewUtil);
            if (View.VISIBLE == visibility) {
                emojiLayout.getSendContentEt().requestFocus();
                if (ValidationUtils.isNotEmptyValue(listViewUtil.replyUser)) {
                    emojiLayout.getSendContentEt().setHint(
                            "回复：" + listViewUtil.replyUser.getNickname());
                } else {
                    emojiLayout.getSendContentEt().setHint(
                            getResources().getString(R.string.write_discuss));
                }
                ListViewUtil.showSoftInput(emojiLayout.getSendContentEt());
            } else if (View.GONE == visibility) {
                // 隐藏软键盘
                ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
                // Closing clears the typed text, so a reply abandoned by tapping the list is
                // discarded.
                emojiLayout.getSendContentEt().getText().clear();
            }
        }
    }

    /**
     * Vertical distance summed by scrollToTarget for a reply row; reset to 0 for each reply target
     * whose row is found.
     */
    private int offsetY;

    /**
     * Measures the target's row. The child index is its adapter position plus the header count
     * minus the first visible position: position 3 with one header and first visible 2 gives child
     * 2. childHeight is that row's height, plus the header heights when the target is position 0
     * and headers are still on screen.
     */
    private void scrollToTarget(ListViewUtil target) {
        if (target != null) {
            int headerViewsCount = listView.getHeaderViewsCount();
            int listViewFirstItemPosition = listView
                    .getFirstVisiblePosition();
            // getChildAt returns null for a row that is off screen, and childHeight then keeps its
            // earlier value.
            View itemView = listView.getChildAt(target.position
                    + headerViewsCount - listViewFirstItemPosition);
            if (itemView != null) {
                childHeight = itemView.getHeight();
                if (headerViewsCount > 0) {
                    if (listViewFirstItemPosition < headerViewsCount) {
                        if (target.position == 0) {
                            while (listViewFirstItemPosition < headerViewsCount) {
                                View v = listView
                                        .getChildAt(listViewFirstItemPosition);
                                childHeight += v.getHeight();
                                listViewFirstItemPosition++;
                            }
                        }
                    }
                }
            }

            // For a reply, offsetY adds, at each parent from the reply row up to the post's row,
            // the parent's height minus the child's bottom plus 48.
            if (target.actionType == ActionType.REPLY) {
                CommentListLayout commentListLayout = (CommentListLayout) itemView
                        .findViewById(R.id.posts_item_commentListview);
                if (commentListLayout != null) {
                    View viewReply = commentListLayout
                            .getChildAt(target.itemIndex);
                    if (viewReply != null) {
                        offsetY = 0;
                        // The walk stops at the post's row view or at the top of the view
                        // hierarchy.
                        do {
                            int offsetReply = viewReply.getBottom();
                            viewReply = (View) viewReply.getParent();
                            if (viewReply != null) {
                                offsetY += viewReply.getHeight()
                                        - offsetReply + 48;
                            }
                        } while (viewReply != null && viewReply != itemView);
                    }
                }
            }
        }
    }

    /**
     * Starts true and is cleared after the first showDialog, so later calls reuse bindDialog.
     */
    private boolean bindDialogCreated = true;
    private Dialog bindDialog;
    private View bindDialogView;
    private TextView bindCancelTv;
    private TextView bindQqTv;
    private TextView bindWeixinTv;

    /**
     * Pairs with registerReceiver in initViews, which runs only once per instance.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(commentReceiver);
        super.onDestroy();
    }

    /**
     * Handles the OAuth result started from onClick. SHARE_MEDIA.QQ uses data "uid" with bindType
     * "2", and SHARE_MEDIA.WEIXIN uses "unionid" with "1"; the token and the categoryId set by
     * loadComments go to ListViewUtil.bindAccount after the dialog closes. An error only closes
     * the dialog, and a cancel does nothing.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String bindType = null;
            bindDialog.dismiss();
            String token = null;
            if (SHARE_MEDIA.QQ.equals(platform)) {
                token = data.get("uid");
                bindType = "2";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                token = data.get("unionid");
                bindType = "1";
            }
            LogUtil.log("token1", token);
            ListViewUtil.bindAccount(getActivity(), "comment",
                    token, bindType, categoryId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            bindDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    /**
     * The two binding buttons start OAuth for their platform, cancel dismisses the dialog, and the
     * score layout and rating bar open CommentActivity with gameId and hub_id only when a "token"
     * is saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_to_qq:
                UMShareAPI.get(getActivity()).doOauthVerify(getActivity(), SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.binding_to_weixin:
                UMShareAPI.get(getActivity()).doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.binding_cancel_tv:
                bindDialog.dismiss();
                break;
            case R.id.content_comment_score_layout:
                if (ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {
                    ToastUtils.showToast(getActivity(), "功能开发中...");
                } else {

                    try {
                        // The score layout also requires a package name. It maps only
                        // getIsBaiduApp to "996" and getIsTencentApp to "997", and every other app
                        // to "0", unlike the rating-change listener, which also tells apkid values
                        // apart.
                        if (ValidationUtils.isNotEmptyValue(appParam.getPackName())
                                && ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("gameId", appParam.getAppID());
                            if (ValidationUtils.isNotEmptyValue(appParam
                                    .getIsBaiduApp())) {
                                bundle.putString("hub_id",
                                        "996");
                            } else if (ValidationUtils.isNotEmptyValue(appParam
                                    .getIsTencentApp())) {
                                bundle.putString("hub_id",
                                        "997");
                            } else {
                                bundle.putString("hub_id", "0");
                            }
                            AppNavigator.startActivityWithBundle(getActivity(),
                                    CommentActivity.class, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.content_comment_ratingbar:
                if (ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {
                    ToastUtils.showToast(getActivity(), "功能开发中...");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("gameId", appParam.getAppID());
                    if (ValidationUtils.isNotEmptyValue(appParam.getIsBaiduApp())) {
                        bundle.putString("hub_id", "996");
                    } else if (ValidationUtils.isNotEmptyValue(appParam
                            .getIsTencentApp())) {
                        bundle.putString("hub_id",
                                "997");
                    } else {
                        bundle.putString("hub_id", "0");
                    }
                    AppNavigator.startActivityWithBundle(getActivity(),
                            CommentActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * UMShareAPI needs the activity result forwarded so the OAuth flow can finish and reach
     * authListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }
}
