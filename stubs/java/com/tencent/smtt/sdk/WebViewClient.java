/*
 * Stand-in for Tencent X5's WebViewClient (outside web SDK, not served by any registry): the page
 * callbacks the app overrides. WebView hands them on from android.webkit.WebViewClient.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
