/*
 * Shows a web page in a WebView with JavaScript on and a bridge named "activity" that lets the
 * page copy text and start a share. When the intent carries both type and gameid, the activity
 * also fetches that game's details from contentSeePath and fills a download panel. Type "1" also
 * swaps the given url for a share page built from the stored uid and crc. A share started by the
 * page goes through the umeng ShareAction, and a successful result is reported to shareCountPath
 * with the intent's type. onActivityResult passes results on to UMShareAPI, which the share flow
 * needs in order to reach shareListener.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.download.horizontalgrid.DownButtonH;
import com.norrifen.download.horizontalgrid.DownloadHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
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

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class MyWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleBackText;
    private RelativeLayout titleBackLayout, titleLayout;
    private ProgressBar progressBar;
    private RelativeLayout webViewLayout;
    /**
     * Read from the intent in onCreate. type and gameId also decide whether the app panel is
     * loaded and which type is reported after a share.
     */
    private String url, type, gameId;
    private RelativeLayout appInfoLayout;
    private AppInfo appInfo;
    private ImageView gameIcon;
    private TextView gameTitle, gameDownTimes, gameSize;
    private DownButtonH downButton;
    private LoadDataErrorLayout errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwebview);
        initViews();
        // Without extras url stays null and is still passed to loadData.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            type = getIntent().getStringExtra("type");
            gameId = getIntent().getStringExtra("gameid");
            // Both values must be non-empty; with only one of them present the page is shown
            // without the app panel.
            if (ValidationUtils.isNotEmptyValue(type) && ValidationUtils.isNotEmptyValue(gameId)) {
                //分享游戏页面
                if ("1".equals(type)) {
                    // Example: uid "42", crc "ab" and gameId "7" give gameShareUrl +
                    // "42&crc=ab&gameid=7", so gameShareUrl must end exactly where the uid value
                    // begins.
                    url = AppConstants.gameShareUrl + PrefsUtils.getString("uid") + "&crc=" + PrefsUtils.getString("crc") + "&gameid=" + gameId;
                }
                // Runs for every non-empty type, not only "1".
                loadAppInfo(gameId);
            }
        }
        // Called after url may have been replaced, so the share page is the one that gets loaded.
        loadData();
    }

    @Override
    public void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleBackText = (TextView) findViewById(R.id.title_layout_backtv);
        progressBar = (ProgressBar) findViewById(R.id.mwebview_progress);
        webView = (WebView) findViewById(R.id.mwebview);
        webViewLayout = (RelativeLayout) findViewById(R.id.mywebviewLayout);

        titleBackLayout.setOnClickListener(this);
        titleBackText.setText("返回");
        appInfoLayout = (RelativeLayout) findViewById(R.id.mwebview_app_rl);
        gameTitle = (TextView) findViewById(R.id.mwebview_game_title);
        gameIcon = (ImageView) findViewById(R.id.mwebview_game_icon);
        gameDownTimes = (TextView) findViewById(R.id.mwebview_game_downtimes);
        gameSize = (TextView) findViewById(R.id.mwebview_game_size);
        downButton = (DownButtonH) findViewById(R.id.mwebview_down_app);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:   //返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the share SDK so the outcome of a third-party share screen can reach
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The WebView's own resume and pause follow the activity's lifecycle, so the page's extra
        // processing stops while the activity is not in the foreground.
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    /**
     * Returns true only for the landscape orientation; portrait and any other value return false.
     */
    public boolean isLandscape() {
        int cOrientation = this.getResources().getConfiguration().orientation;
        switch (cOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //横屏
                return true;
            case Configuration.ORIENTATION_PORTRAIT: //竖屏
                return false;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void loadData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);//设置是否支持缩放
        // Narrow-column layout without a wide viewport, opened zoomed out to fit, with zoom
        // controls hidden.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient());
        // Page scripts reach JsBridge's @JavascriptInterface methods through window.activity, for
        // example activity.Copy("text").
        webView.addJavascriptInterface(new JsBridge(), "activity"); //js桥接
        webView.loadUrl(url);
    }

    private void reportShare(String type) {
        // type is appended after a leading "&", so shareCountPath must already carry a query
        // string. The body is empty and every callback ignores the outcome.
        HttpUtil.post(AppConstants.shareCountPath + "&type=" + type, new HashMap<String, Object>(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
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

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow links itself instead of handing them to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page makes the WebView visible and hides the error view; load errors
            // are only passed to the default handler.
            webView.setVisibility(View.VISIBLE);
            errorLayout.hide();
            super.onPageFinished(view, url);
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    private View placeholderView = null;

    //友盟分享
    SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
    private SHARE_MEDIA shareMedia;
    /**
     * Only a successful share does anything: it reports the activity's type field, not the type
     * number the page passed to share.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (ValidationUtils.isNotEmptyValue(type))
                reportShare(type);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private class JsBridge {
        @JavascriptInterface
        public void Copy(String text) {
            ListViewUtil.copyText(MyWebViewActivity.this, text);
            ToastUtils.showToast(MyWebViewActivity.this, "复制成功："+text);
        }

        @JavascriptInterface
        public void share(String type, String title, String content, String web, String img) {  //分享
            try {
                if ("0".equals(type)) {
                    shareMedia = SHARE_MEDIA.QQ;
                } else if ("1".equals(type)) {
                    shareMedia = SHARE_MEDIA.QZONE;
                } else if ("2".equals(type)) {
                    shareMedia = SHARE_MEDIA.WEIXIN;
                } else if ("3".equals(type)) {
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                }
                ShareAction shareAction = new ShareAction(MyWebViewActivity.this);
                shareAction.setPlatform(shareMedia);
                // The shared item is a web link with the thumbnail, description and title supplied
                // by the page; shareListener receives the result.
                UMWeb umWeb = new UMWeb(web);
                umWeb.setThumb(new UMImage(MyWebViewActivity.this, img));
                umWeb.setDescription(content);//描述
                umWeb.setTitle(title);//分享标题
                shareAction.withMedia(umWeb);
                shareAction.setCallback(shareListener);
                shareAction.share();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one app's record by id. The panel is made visible only when the reply's error field
     * is "0", so any other reply or a failed request leaves the page without it.
     */
    private void loadAppInfo(String appId) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", appId);
        HttpUtil.post(AppConstants.contentSeePath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                String error = jsonObject.getString("error");
                if ("0".equals(error)) { //找到返回对应的内容
                    appInfoLayout.setVisibility(View.VISIBLE);
                    JSONObject appObject = jsonObject.getJSONObject("app");
                    // The "app" object is serialized back to text and mapped onto AppInfo by field
                    // name before binding.
                    appInfo = JSON.parseObject(appObject.toString(), AppInfo.class);
                    bindAppInfo();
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

    private void bindAppInfo() {
        //加载App图标
        Glide.with(this).load(appInfo.getIcon()).dontAnimate().placeholder(R.drawable.def_app_item_icon).error(R.drawable.def_app_item_icon).into(gameIcon);
        gameTitle.setText(appInfo.getTitle());
        // Apps whose Pojie value is not "1" show a formatted download count, which needs
        // getDownSize to be a decimal integer string for Long.valueOf. Apps marked "1" show the
        // comment total instead.
        if (!"1".equals(appInfo.getPojie())) { //普通下载app
            ViewUtil.setFormattedText(gameDownTimes, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize())));
        } else {  //破解版app
            ViewUtil.setFormattedText(gameDownTimes, R.string.vqs_general_item_comment, appInfo.getCommentTotal());
        }
        // The size is shown as the server supplied it, without further formatting.
        gameSize.setText("  大小:" + appInfo.getShowFileSize());
        //下载App
        new AppDownloadBinder(downButton, appInfo).bind();
    }

    //下载App
    public class AppDownloadBinder extends DownloadHolder {

        private DownButtonH downButton;
        private AppInfo appInfo;

        public AppDownloadBinder(DownButtonH downButton, AppInfo appInfo) {
            this.downButton = downButton;
            this.appInfo = appInfo;
        }

        /**
         * Calls the inherited bind with this activity, the app and the button first, then
         * registers this holder as the button's click handler for the same app.
         */
        public void bind() {
            bind(MyWebViewActivity.this, appInfo, downButton);
            downButton.setOnClick(appInfo, this, MyWebViewActivity.this);
        }
    }
}
