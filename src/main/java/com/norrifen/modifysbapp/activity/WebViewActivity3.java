/*
 * Shows a page in a WebView, opened either by a "url" extra or by a push message (under
 * "key_message") whose content is the URL. For URLs ending in "tui.php", a crc value from
 * preferences is appended as a query parameter. openSource records a push launch as 2, so the
 * title-bar back button and the first back key press start MainActivity before finishing. The
 * nested client hides the WebView while a link loads, shows it again and hides the loading layout
 * when the page finishes, and replaces the body text if loading fails.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class WebViewActivity3 extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private RelativeLayout backLayout;
    private ImageView sendIcon;
    private LoadDataErrorLayout errorLayout;
    private WebView webView;
    /**
     * 1 when opened normally, 2 when opened from a push message.
     */
    private int openSource = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwebview);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        titleText = (TextView) this.findViewById(R.id.title_layout_backtv);
        backLayout = (RelativeLayout) this.findViewById(R.id.title_layout_back);
        sendIcon = (ImageView) this.findViewById(R.id.title_layout_send_iv);
        errorLayout = (LoadDataErrorLayout) this.findViewById(R.id.load_data_error_layout);
        webView = (WebView) this.findViewById(R.id.mwebview);
        backLayout.setOnClickListener(this);
        titleText.setText("返 回 ");
        sendIcon.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);// 设置可以出现控制的缩放
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        // shouldOverrideUrlLoading returns false, so links load inside this WebView.
        webView.setWebViewClient(new CustomWebViewClient());
        if (getIntent().getExtras() != null) {
            MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
            if (getIntent().getExtras().getString("url") != null) {
                String url = getIntent().getExtras().getString("url");
                try {
                    // Takes the text from three characters before the last dot, so ".../tui.php"
                    // yields "tui.php". When there is no dot, or the dot falls within the first
                    // three characters, the index is negative and the exception is caught, so the
                    // URL loads unchanged.
                    if ("tui.php".equals(url.substring(url.lastIndexOf(".") - 3)))
                        url += "?crc="+ PrefsUtils.getString("crc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.loadUrl(url);
            }
            // A push message, when present, also loads its URL and marks the push origin, after
            // any "url" extra has been loaded.
            if (!ValidationUtils.isEmptyValue(message)) {
                String url = message.getContent();
                try {
                    if ("tui.php".equals(url.substring(url.lastIndexOf(".") - 3)))
                        url += "?crc="+ PrefsUtils.getString("crc");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openSource = 2;
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                if (openSource != 1) {
                    AppNavigator.startActivity(this, MainActivity.class);
                }
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event of a back press is handled here; repeats from a held key
        // and other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (openSource != 1) {
                AppNavigator.startActivity(this, MainActivity.class);
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hidden here and made visible again in onPageFinished, so it stays hidden only while
            // a clicked link loads.
            webView.setVisibility(View.GONE);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            errorLayout.hideLoading();
            super.onPageFinished(view, url);
        }

        /**
         * 处理页面加载失败时的操作
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Uses a javascript: URL to overwrite the current document body with a fixed error
            // message instead of showing the WebView's own error page.
            String errorHtml = "javascript:document.body.innerHTML=\""
                    + "网页加载错误,请稍后再试" + "\"";
            view.loadUrl(errorHtml);
        }

        /**
         * This and the overrides below only call the default WebViewClient behaviour.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            return super.shouldInterceptRequest(view, url);

        }
    }
}
