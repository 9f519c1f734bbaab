/*
 * Shows the page named by the "url" intent extra in a WebView; all setup and the first load happen
 * in initViews. ErrorWebViewClient tracks whether the current page hit a load error. If it did,
 * the error layout stays visible when the page finishes instead of being hidden. loadData is
 * empty, so nothing reloads the page after creation.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

/**
 * 功 能：抽奖活动页面
 */
public class MychoujiangActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleBackText;
    private RelativeLayout titleBackLayout;
    private ImageView sendIcon;
    private ProgressBar progressBar;
    private WebView webView;

    private LoadDataErrorLayout errorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choujiang);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        titleBackText = (TextView) findViewById(R.id.title_layout_backtv);
        titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        sendIcon = (ImageView) findViewById(R.id.title_layout_send_iv);
        progressBar = (ProgressBar) findViewById(R.id.mwebview_progress);
        webView = (WebView) findViewById(R.id.mwebview);

        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout1);

        titleBackLayout.setOnClickListener(this);
        titleBackText.setText("返 回 ");
        sendIcon.setVisibility(View.GONE);
        // No fallback is applied when the extra is absent.
        String url =  getIntent().getStringExtra("url");
        WebSettings webSettings = webView.getSettings();
        // Scripts may open windows on their own, and DOM storage, form data, file access and
        // geolocation are enabled for the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setNeedInitialFocus(true);

        // ErrorWebViewClient is the client attached to this WebView.
        webView.setWebViewClient(new ErrorWebViewClient());

        Log.e("url", url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void loadData() {

    }

    class ErrorWebViewClient extends WebViewClient {
        /**
         * Per-load flag: onPageStarted resets it, onReceivedError sets it and onPageFinished reads
         * it. Example: a start sets false, a failed request sets true and shows TYPE_EMPTY, and
         * the finish callback then leaves the error view up; a clean load hides it.
         */
        private boolean loadError;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadError = false;
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false keeps every navigation inside this WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!loadError) {
                errorLayout.hide();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Set before the error is shown so that the following onPageFinished does not hide it
            // again.
            loadError = true;
            errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            // This and the overrides below only pass through to the default WebViewClient
            // behavior.
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hides the page and shows an indeterminate progress bar, loads the new URL in the
            // same view, and returns true to claim the navigation.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reverses the loading state: the page becomes visible and the progress bar is hidden
            // and stopped.
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);

            super.onPageFinished(view, url);

        }

        /**
         * The empty overrides here skip the superclass call, so the default handling does not run
         * for these events.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        }
    }

}
