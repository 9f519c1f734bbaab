/*
 * Hosts a WebView that loads a signed per-user web page, once, the first time the fragment is
 * visible after its views exist. onActivityCreated configures the WebView and then re-applies the
 * current visibility hint. This matters because setUserVisibleHint can run before the view is
 * built, when its null check on webView skips the load. The nested client hides the WebView while
 * it navigates and shows it again when a page finishes. If a load fails, it replaces the page body
 * with an error message.
 */
package com.norrifen.modifysbapp.fragment.check;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

/*
 * H5功能
 */
public class H5fragment extends Fragment {
    private View rootView;
    private WebView webView;
    private String url;
    /**
     * Ensures the URL is loaded only once per fragment instance.
     */
    private boolean firstLoad = true;
    private LoadDataErrorLayout errorLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_h5_layout,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
        // Replays the visibility hint now that webView exists, so a fragment that was already
        // visible before its views were built still loads its page.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void initWebView() {
        errorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.load_data_error_layout);
        webView = (WebView) rootView.findViewById(R.id.mwebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js弹出
        webSettings.setBuiltInZoomControls(true);//显示放大大小的控件
        webSettings.setSavePassword(true);//保存密码
        webSettings.setSaveFormData(true);//保存填写的表单数据
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webView.setWebViewClient(new H5WebViewClient());
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                // Before KitKat, pushes the WebView down by the status bar height plus 33 so it
                // clears the area at the top; failures here are only logged.
                ListViewUtil.setMargins(webView,0,ListViewUtil.getStatusBarHeight(getActivity())+33,0,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint() && firstLoad && webView != null){
            firstLoad = false;
            String uid = PrefsUtils.getString("uid");
            // The sign segment is the MD5 hex of the user id wrapped between two fixed strings, so
            // the server can match it against the uid in the same path.
            url = AppConstants.apiHost + "/index.php/cps/index/index/uid/"+uid+"/channel/149/sign/"+HashUtils.md5Hex("SIGN_PREFIX"+uid+"SIGN_SALT");
            webView.loadUrl(url);
        }
    }

    class H5WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself; the view stays hidden until
            // onPageFinished shows it again.
            webView.setVisibility(View.GONE);
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            // Clears any error state once a page has fully loaded.
            errorLayout.hide();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Rewrites the current document's body through a javascript: URL rather than loading a
            // separate error page.
            String errorHtml = "javascript:document.body.innerHTML=\"" + "网页加载错误,请稍后再试" + "\"";
            view.loadUrl(errorHtml);
        }
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The inherited handling cancels the load on a certificate error.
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
}
