/*
 * Stand-in for DCloud's SDK (the H5 app runtime, a host program that no registry serves, so it is
 * not rebuilt). createWebview shows the given URL in an android.webkit.WebView with script and
 * DOM storage on; the state listener hears -1 once the page is made, so that the caller attaches
 * it with attach(), and 1 each time it has finished loading. The runtime's own features are not
 * there, so initSDK and requestAllFeature have nothing to start.
 */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {

    public enum IntegratedMode {
        WEBVIEW
    }

    private static final int STATE_CREATED = -1;
    private static final int STATE_LOADED = 1;

    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }

    public static IWebview createWebview(Activity activity, String url, String appId,
                                         final IWebviewStateListener listener) {
        final WebView view = new WebView(activity);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        final IWebview webview = new IWebview() {
            @Override
            public IFrameView obtainFrameView() {
                return new IFrameView() {
                    @Override
                    public View obtainMainView() {
                        return view;
                    }
                };
            }

            @Override
            public WebView obtainWebview() {
                return view;
            }

            @Override
            public void onRootViewGlobalLayout(View rootView) {
                // the page fills its container through its layout params
            }
        };
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String loaded) {
                listener.onCallBack(STATE_LOADED, webview);
            }
        });
        listener.onCallBack(STATE_CREATED, webview);
        view.loadUrl(url);
        return webview;
    }

    public static void attach(ViewGroup container, IWebview webview) {
        container.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
