/*
 * Shows one activity as a web page and lets the user reply to it with text and pictures and share
 * it through the Umeng SDK. onCreate reads activityId from the intent, wires the views and the
 * share dialog, loads the page into the WebView and separately fetches the share title, icon, text
 * and link that share() later uses. A reply goes from onSend through checkInput to uploadContent,
 * which posts on a pool thread and reports back through handler message codes. The picked pictures
 * live in the static ListViewUtil.selectedImages, which the grid adapter, the preview, the upload
 * and the back button all read or clear.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.PostdetailEmojiLayout;
import com.norrifen.modifysbapp.imgscann.AlbumActivity;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.BitmapUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HttpUploadUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 系统活动
 */
@SuppressLint("SetJavaScriptEnabled")
public class SysActivityActivity extends BaseActivity implements OnClickListener, PostdetailEmojiLayout.EmojiSendListener,
        LoadDataErrorLayout.ReloadListener {

    private RelativeLayout titleBackLayout;
    private WebView webView;
    private TextView titleBackText;
    private PostdetailEmojiLayout emojiLayout;
    /**
     * Starts true so the first togglePhotoPanel call shows the photo layout and builds the picture
     * grid; each later call flips between hidden and shown.
     */
    private boolean emojiPanelShown = true;
    /**
     * Scratch list filled by collectImagePaths for a preview and cleared straight after, so each
     * preview starts from an empty list.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    private EmojiGridAdapter imageAdapter;
    private LoadDataErrorLayout loadDataErrorLayout;
    private ImageView shareButton;
    private View shareDialogView;
    private Dialog shareDialog;
    /**
     * True until the first share-button click builds shareDialog; after that the same dialog is
     * reused.
     */
    private boolean shareDialogNotCreated = true;

    private TextView shareToQqTv, shareToWeixinTv, shareToQzoneTv;
    private TextView shareToWeixinZoneTv, backShareTv;
    private String activityId;
    /**
     * Null until loadActivityInfo succeeds, and each one is only replaced by a non-empty server
     * value.
     */
    private String shareTitle, shareIcon, shareContent, shareUrl;
    /**
     * Platform constants that onClick passes to share() for the four buttons in the share dialog.
     */
    SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_activity);
        Intent intent = getIntent();
        // The same id builds the page URL and the reload URL, and is sent as activity_id with
        // replies and as id with the share reward.
        activityId = intent.getStringExtra("activityId");
        initViews();
        // Runs after initViews because it uses webView and titleBackText found there;
        // loadActivityInfo then runs on its own, so sharing before it answers uses null fields.
        loadData();
        loadActivityInfo(activityId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initViews() {
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleBackText = (TextView) findViewById(R.id.title_layout_backtv);
        webView = (WebView) findViewById(R.id.sys_activity_webwiew);
        emojiLayout = (PostdetailEmojiLayout) findViewById(R.id.sys_activity_emojiLayout);
        loadDataErrorLayout = (LoadDataErrorLayout) findViewById(R.id.sys_activity_load_data_layout);
        shareButton = (ImageView) findViewById(R.id.title_layout_share_iv);

        // The reload button on the error overlay calls onReload.
        loadDataErrorLayout.setReLoadBtnListener(this);

        titleBackLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        emojiLayout.setSendDataListener(this);

        shareButton.setVisibility(View.VISIBLE);

        // Inflated once so the listeners below are attached before DialogUtils wraps this view in
        // a dialog.
        shareDialogView = ViewUtil.inflateLayout(this, R.layout.share_dialog);

        shareToQqTv = (TextView) shareDialogView.findViewById(R.id.share_to_qq);

        shareToQzoneTv = (TextView) shareDialogView.findViewById(R.id.share_to_qq_zone);
        shareToWeixinTv = (TextView) shareDialogView.findViewById(R.id.share_to_weixin);

        shareToWeixinZoneTv = (TextView) shareDialogView.findViewById(R.id.share_to_weixin_zone);
        backShareTv = (TextView) shareDialogView.findViewById(R.id.tv_back_share);

        shareToQqTv.setOnClickListener(this);
        shareToQzoneTv.setOnClickListener(this);
        shareToWeixinTv.setOnClickListener(this);
        shareToWeixinZoneTv.setOnClickListener(this);
        backShareTv.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.upload_dialogshare, null);
        Dialog loadingDialog = new Dialog(this, R.style.recommend_isntall_style);
        loadingDialog.setContentView(dialogView);
        emojiLayout.getEmojiIv().setVisibility(View.GONE);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void loadData() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is on so the page can call the JsBridge methods registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        titleBackText.setText(getResources().getString(R.string.sys_activity));
        // The client below decides every link click and error for this page.
        webView.setWebViewClient(new ActivityWebViewClient());
        // Page scripts reach the JsBridge methods through the global name activity; only methods
        // marked @JavascriptInterface are exposed from API 17 on.
        webView.addJavascriptInterface(new JsBridge(), "activity");
        // The id is appended directly to activityShowUrl with no separator.
        webView.loadUrl(AppConstants.activityShowUrl + activityId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handing the result to UMShareAPI lets the SDK finish a share started in another app and
        // call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back: {
                // Clears the shared static selection so the next screen that uses it starts empty.
                ListViewUtil.selectedImages.clear();
                ListViewUtil.hideKeyboard(emojiLayout.getSendContentEt());
                finish();
                break;
            }
            case R.id.tv_back_share:
                // This button sits inside shareDialogView, which is only on screen through
                // shareDialog, so the dialog exists by the time it is clicked.
                shareDialog.dismiss();
                break;
            case R.id.share_to_qq:
                share(qqMedia);
                break;

            case R.id.share_to_weixin:
                share(weixinMedia);
                break;
            case R.id.share_to_weixin_zone:
                share(weixinCircleMedia);
                break;

            case R.id.share_to_qq_zone:
                share(qzoneMedia);
                break;
            case R.id.title_layout_share_iv:
                // The first click builds and shows the dialog through DialogUtils; later clicks
                // dismiss it if it is open and show it again.
                if (shareDialogNotCreated) {
                    shareDialog = DialogUtils.showDialog(this, shareDialogView, 85, Gravity.CENTER, false);
                    shareDialogNotCreated = false;
                } else {
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    shareDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReload() {
        // onPageStarted resets the error flag and onPageFinished hides the overlay if this load
        // has no main-frame error.
        webView.loadUrl(AppConstants.activityShowUrl + activityId);
    }

    @Override
    public void onSend(EditText et, String content) {
        // The keyboard and emoji panel close before validation, so they close even when the input
        // is rejected.
        ListViewUtil.hideKeyboard(emojiLayout.getSendContentEt());
        emojiLayout.hideEmojiPanel();
        if (checkInput(content)) {
            uploadContent(content);
        }
    }

    @Override
    public void togglePhotoPanel() {
        if (emojiPanelShown) {
            // 关闭状态
            emojiPanelShown = false;
            emojiLayout.getEmojiPhotolayout().setVisibility(View.VISIBLE);
            // Each time the panel opens a new adapter is built, so the grid reflects the current
            // selection.
            setupEmojiGrid();
        } else {
            // 开启状态
            emojiPanelShown = true;
            emojiLayout.getEmojiPhotolayout().setVisibility(View.GONE);
        }
    }

    /**
     * Rejects only the exact empty string with a toast; text of spaces passes, so "" gives false
     * and "hi" gives true.
     */
    private boolean checkInput(String content) {
        boolean flag = false;
        if (!"".equals(content)) {
            flag = true;
        } else {
            Toast.makeText(this, "输入不能为空且不包含特殊字符", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Builds a web card from the fields loadActivityInfo filled; any exception while building or
     * starting the share is printed and swallowed, so the user sees no message.
     */
    private void share(SHARE_MEDIA platMedia) {
        try {
            ShareAction shareAction = new ShareAction(this);
            shareAction.setPlatform(platMedia);
            UMWeb umWeb = new UMWeb(shareUrl);
            umWeb.setTitle(shareTitle);//标题
            umWeb.setThumb(new UMImage(this, shareIcon));  //缩略图
            umWeb.setDescription(shareContent);//描述
            shareAction.withMedia(umWeb);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful share acts: it reports the reward and closes the dialog; errors and
     * cancels leave the dialog open.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            reportShareReward();
            try {
                shareDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                shareDialog.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Created on the thread that builds the activity, so these UI updates run there even when
     * worker threads send the codes: 1 redraws the grid, 2 shows a failure toast, 3 shows the
     * locked-user text, 4 handles a successful reply and 5 shows the server message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    imageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(SysActivityActivity.this, "回复失败，请稍候再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    ToastUtils.showToast(SysActivityActivity.this, getResources().getString(R.string.lock_user_msg));
                    break;
                case 4:
                    ToastUtils.showToast(SysActivityActivity.this, "回复成功");
                    ListViewUtil.selectedImages.clear();
                    emojiLayout.getSendContentEt().setText("");
                    // Reloading the page makes the new reply appear in it.
                    webView.loadUrl(AppConstants.activityShowUrl + activityId);
                    break;
                case 5:
                    // errorMsg is written by the upload thread just before it sends code 5.
                    if (ValidationUtils.isNotEmptyValue(errorMsg)) {
                        ToastUtils.showToast(SysActivityActivity.this, errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Fields written by the upload loop for each picture in turn; they keep the values of the last
     * picture handled.
     */
    File tempFile;
    String pendingText = "";
    private String pendingPath;
    String currentImagePath = null;
    Dialog loadingDialog = null;
    /**
     * Set only when the server answers with error 4.
     */
    String errorMsg;

    /**
     * Runs on the app thread pool. Server error 0 posts 4, 3 posts 3, 4 posts 5 with "msg", and
     * any other value posts 2. A network or JSON exception posts 2 and leaves the selection
     * in place.
     */
    private void uploadContent(final String content) {
        // Created on the calling thread before the work starts; every branch of the worker
        // dismisses it.
        loadingDialog = DialogUtils.createUploadDialog(this);
        VqsApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // 清理缓存文件夹
                if (ValidationUtils.isNotEmptyValue(Environment.getExternalStorageDirectory() + "/temp")) {
                    // Removes the temp folder under external storage, with its contents, before
                    // this upload prepares its pictures.
                    FileUtils.deleteRecursive(Environment.getExternalStorageDirectory() + "/temp");
                }
                // Form fields: userid and crc come from stored prefs, version and qudao from
                // AppConstants.
                Map<String, String> postParams = new HashMap<String, String>();// 需要POST上传到服务器上的内容
                postParams.put("userid", PrefsUtils.getString("uid"));
                postParams.put("content", content);
                postParams.put("version", AppConstants.appVersion);
                postParams.put("qudao", AppConstants.channelId);
                postParams.put("crc", PrefsUtils.getString("crc"));
                postParams.put("activity_id", activityId);
                Map<String, File> fileParams = new HashMap<String, File>();
                List<String> tempPaths = new ArrayList<String>();
                // 组装图片文件
                for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
                    currentImagePath = ListViewUtil.selectedImages.get(i).imagePath;
                    String filePath = ListViewUtil.selectedImages.get(i).imagePath;
                    // The name is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives
                    // "a.jpg".
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    // A GIF is sent as the original file, not decoded and re-saved through a
                    // Bitmap like the other pictures.
                    if (isGifPath(currentImagePath)) {
                        tempFile = new File(currentImagePath);
                    } else {
                        tempFile = BitmapUtils.saveToTemp(fileName, BitmapUtils.loadScaledBitmap(filePath));
                    }
                    tempPaths.add(tempFile.getAbsolutePath());
                    // Keys are file names, so two pictures with the same name leave only the later
                    // one in the upload.
                    fileParams.put(tempFile.getName(), tempFile);
                }
                try {
                    // 执行上传操作
                    String result = HttpUploadUtil.upload(AppConstants.apiHost + AppConstants.activityReplyPath, postParams, fileParams);
                    // 上传成功后逻辑处理
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing error key throws JSONException, which the catch turns into code 2.
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        loadingDialog.dismiss();
                        handler.sendEmptyMessage(4);
                    } else if (3 == error) {
                        loadingDialog.dismiss();
                        handler.sendEmptyMessage(3);
                    } else if (4 == error) {
                        errorMsg = jsonObject.getString("msg");
                        loadingDialog.dismiss();
                        handler.sendEmptyMessage(5);
                    } else {
                        loadingDialog.dismiss();
                        handler.sendEmptyMessage(2);
                    }
                    // Reached for any parsed answer, success or not, so a rejected reply also
                    // drops the picked pictures.
                    ListViewUtil.selectedImages.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }

    /**
     * Keeps the page on its first URL, opens image links in the app's preview, and drives the
     * error overlay from main-frame load results.
     */
    class ActivityWebViewClient extends WebViewClient {

        /**
         * Set by a main-frame error, reset when the next load starts and read when it finishes.
         */
        private boolean mainFrameFailed = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String postfix = url.substring(url.lastIndexOf(".") + 1);
            if ("jpg".equals(postfix) || "png".equals(postfix) || "jpeg".equals(postfix) || "gif".equals(postfix)) {
                List<String> pathList = new ArrayList<String>();
                pathList.add(url);
                ListViewUtil.openImagePreview(SysActivityActivity.this, 0, pathList);
            }
            // Returns true for every URL, so no link ever navigates this WebView; non-image links
            // do nothing.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mainFrameFailed = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished load without a main frame error, including a retry, clears the error overlay.
            if (!mainFrameFailed) {
                loadDataErrorLayout.hideError();
            }
            super.onPageFinished(view, url);
        }

        /**
         * This overload is called from API 23 on.
         */
        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Handle the error

            if (request.isForMainFrame()) {
                mainFrameFailed = true;
                // A working connection means the server failed, so the error type shown depends on
                // the current network state.
                if (NetworkUtil.isNetworkAvailable(SysActivityActivity.this)) {
                    loadDataErrorLayout.setErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                } else {
                    loadDataErrorLayout.setErrorType(LoadDataErrorLayout.TYPE_NO_NETWORK);
                }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }

    /**
     * Methods the page calls as activity.Name(...); WebView runs them on a background thread, not
     * the UI thread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void Jump2Person(final String userId) {
            // The user's own id opens their personal page, id "1" does nothing and any other id
            // opens that user's page; a null id throws here.
            if (userId.equals(PrefsUtils.getString("uid"))) {
                Intent intent = new Intent(SysActivityActivity.this, ActivityPersonal.class);
                startActivity(intent);
            } else if (!"1".equals(userId)) {
                Intent intent = new Intent(SysActivityActivity.this, OtherPersonalTrendsActivity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void JumpToApp(final String appId) {
            Bundle bundle = new Bundle();
            bundle.putString("appId", appId);
            AppNavigator.startActivityWithBundle(SysActivityActivity.this, AppContentPagerActivity.class, bundle);
        }

        @JavascriptInterface
        public void ImgBrowser(final String imgUrl) {
            List<String> pathList = new ArrayList<String>();
            pathList.add(imgUrl);
            ListViewUtil.openImagePreview(SysActivityActivity.this, 0, pathList);
        }
    }


    /**
     * 加载在线详情
     */
    public void loadActivityInfo(String aid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("activity_id", aid);
        HttpUtil.post(AppConstants.activitySharePath, map, new CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.getInt("error");
                    if (error == 0) {
                        // Read as a string and parsed again, which works whether data arrives as a
                        // nested object or as JSON text.
                        String data = jsonObject.getString("data");
                        JSONObject json = new JSONObject(data);
                        // getString throws on a missing key, which stops the remaining fields;
                        // with no icon key, the title is set and icon, content and link keep their
                        // old values.
                        if (ValidationUtils.isNotEmptyValue(json.getString("title"))) {
                            shareTitle = json.getString("title");
                        }
                        if (ValidationUtils.isNotEmptyValue(json.getString("icon"))) {
                            shareIcon = json.getString("icon");
                        }
                        if (ValidationUtils.isNotEmptyValue(json.getString("content"))) {
                            shareContent = json.getString("content");
                        }

                        if (ValidationUtils.isNotEmptyValue(json.getString("murl"))) {
                            shareUrl = json.getString("murl");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * Tells the server about a completed share of this activity and shows the coins earned;
     * failures are ignored.
     */
    private void reportShareReward() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("catid", "9");
        map.put("id", activityId);
        map.put("userid", PrefsUtils.getString("uid"));
        HttpUtil.post(AppConstants.discoverSharePath, map, new CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString turns a numeric 0 into "0", so both a number and a string match.
                    String error = jsonObject.getString("error");
                    if ("0".equals(error)) {
                        String amount = jsonObject.getString("amount");
                        // An amount of "5" shows the coin toast with +5; an empty amount or "0"
                        // shows the plain success toast.
                        if (ValidationUtils.isNotEmptyValue(amount) && !"0".equals(amount)) {
                            ToastUtils.showToast(SysActivityActivity.this, "分享成功，金币+" + amount);
                        } else {
                            ToastUtils.showToast(SysActivityActivity.this, "分享成功");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    // 判断是否是gif图片
    private boolean isGifPath(String path) {
        // The suffix is the text after the last dot, or the whole path when there is none; only
        // "gif" and "GIF" match, not "Gif".
        String postfix = path.substring(path.lastIndexOf(".") + 1);
        if ("gif".equals(postfix) || "GIF".equals(postfix)) {
            return true;
        }
        return false;
    }

    /**
     * 页面重启的时候刷新
     */
    @Override
    protected void onRestart() {
        // The adapter exists only after the photo panel has opened; refreshing here shows changes
        // made to selectedImages while the screen was away.
        if (imageAdapter != null) {
            imageAdapter.refresh();
        }
        super.onRestart();
    }

    /**
     * Counts up by one per refreshGrid call until it equals the selection size.
     */
    private int refreshIndex = 0;

    /**
     * 刷新Gridview，让添加或删除等操作可显示在UI上
     */
    public void refreshGrid() {
        // The thread only posts code 1, so notifyDataSetChanged runs on the handler's thread; both
        // branches send the same message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (refreshIndex == ListViewUtil.selectedImages.size()) {
                    handler.sendEmptyMessage(1);
                } else {
                    refreshIndex++;
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private OnItemClickListener gridItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The add cell sits at index size, so clicking it opens the album for request code 0;
            // any other index previews all picked pictures from that one.
            if (position == ListViewUtil.selectedImages.size()) {
                Intent intent = new Intent(SysActivityActivity.this, AlbumActivity.class);
                startActivityForResult(intent, 0);
            } else {// 预览图片
                ListViewUtil.openImagePreview(SysActivityActivity.this, position, collectImagePaths());
                // 用完一次就清空
                pathList.clear();
            }
        }
    };

    private void setupEmojiGrid() {
        // Assigned before refresh because the code-1 message reads imageAdapter when it is
        // handled.
        imageAdapter = new EmojiGridAdapter();
        imageAdapter.refresh();
        emojiLayout.getGridView().setAdapter(imageAdapter);
        emojiLayout.getGridView().setOnItemClickListener(gridItemClickListener);
    }

    /**
     * 收集图片路径等以供预览
     */
    public ArrayList<String> collectImagePaths() {
        // Appends to the pathList field and returns that same list, so callers clear it after
        // use.
        for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
            pathList.add(ListViewUtil.selectedImages.get(i).imagePath);
        }
        return pathList;
    }

    class GridViewHolder {
        ImageView imageView;
        ImageView deleteView;
    }

    public class EmojiGridAdapter extends BaseAdapter {

        private boolean selected;
        private int selectedPosition = -1;

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        /**
         * 刷新Gridview
         */
        public void refresh() {
            refreshGrid();
        }

        @Override
        public int getCount() {
            // One cell per picture plus an add cell while fewer than four are picked: 0 gives 1, 3
            // gives 4 and 4 gives 4 with no add cell.
            return ListViewUtil.selectedImages.size() == 4 ? 4 : ListViewUtil.selectedImages.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder gridViewHolder = null;
            if (convertView == null) {
                gridViewHolder = new GridViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.emoji_grid_item, parent, false);
                gridViewHolder.imageView = (ImageView) convertView.findViewById(R.id.emoji_img_itemContentIv);
                gridViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.emoji_img_itemDeleteIv);
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }
            // The cell at index size is the add button, with its delete icon hidden.
            if (position == ListViewUtil.selectedImages.size()) {
                gridViewHolder.imageView.setImageResource(R.drawable.emoji_plus);
                gridViewHolder.deleteView.setVisibility(View.GONE);
                if (position == 4) {
                    gridViewHolder.imageView.setVisibility(View.GONE);
                }
            } else {
                gridViewHolder.deleteView.setVisibility(View.VISIBLE);
                gridViewHolder.imageView.setImageBitmap(ListViewUtil.selectedImages.get(position).getBitmap());
            }
            // Each bind sets a new listener with this cell's current position, so a recycled view
            // deletes the picture it now shows.
            gridViewHolder.deleteView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes from the shared static list, so the upload and preview lose the
                    // picture too.
                    ListViewUtil.selectedImages.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

}
