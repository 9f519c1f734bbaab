/*
 * Listens to the DCloud core lifecycle and puts a webview for the given url into the root view.
 * onCoreReady initializes the SDK and requests its features, and onCoreInitEnd then creates the
 * webview. The webview's state callback attaches it hidden on type -1, then hides the error layout
 * and shows the webview on type 1. A global layout listener on the root view forwards every layout
 * pass to the webview, and a key listener on the inner WebView turns Back into in-page history
 * navigation.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

class CoreWebviewListener implements ICore.ICoreStatusListener {
    Activity activity = null;
    ViewGroup rootView = null;
    IWebview webview = null;
    ProgressDialog progressDialog = null;
    String url;
    LoadDataErrorLayout errorLayout;
    public CoreWebviewListener(final Activity ac,ViewGroup root,String url,LoadDataErrorLayout errorLayout)
    {
        activity = ac;
        rootView = root;
        this.url=url;
        this.errorLayout=errorLayout;
        rootView.setBackgroundColor(Color.WHITE);
        ViewTreeObserver obsever = rootView.getViewTreeObserver();
        obsever.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes that run before onCoreInitEnd assigns webview find it
                        // still null, so the catch absorbs that case instead of letting it crash
                        // the layout.
                        try {
                            webview.onRootViewGlobalLayout(rootView);
                        }catch( Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
        );
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        webview = SDK.createWebview(activity, this.url, "TestAppids",new IWebviewStateListener(){
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                switch(pType){
                    case -1:
                        ((IWebview) pArgs).obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                        SDK.attach(rootView,(IWebview)pArgs);
                        break;
                    case 1:
                        errorLayout.hide();
                        // This uses the field rather than pArgs, so it depends on createWebview
                        // having already returned and assigned webview.
                        webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return null;
            }
        });

        final WebView innerWebView = webview.obtainWebview();
        innerWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Both the down and the up event of Back are consumed while history exists, but
                // only ACTION_UP navigates, so one press goes back one page. With no history it
                // returns false, so the activity handles Back.
                if (keyCode == KeyEvent.KEYCODE_BACK && innerWebView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        innerWebView.goBack();
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void onCoreReady(ICore coreHandler) {
        try {
            SDK.initSDK(coreHandler);
            SDK.requestAllFeature();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCoreStop() {
        return false;
    }
}
