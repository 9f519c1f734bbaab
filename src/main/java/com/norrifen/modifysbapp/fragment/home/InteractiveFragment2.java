/*
 * Shows the web page whose address is stored under "yule_url" in a WebView and lets that page call
 * back into the app through a JavaScript object named Test1. The page client records whether the
 * current page has the same scheme and host as the start address. On such pages it passes stored
 * user values to the page's test1 function, and the bridge ignores calls made from any other page.
 * Bridge calls are handed to a main-thread Handler that opens a user's activity page, a post
 * screen or an image viewer. The WebView sits in a static field so the static back-key handler can
 * step back through its history; onDestroy destroys it and clears the field.
 */
package com.norrifen.modifysbapp.fragment.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.ImgScannActivity;
import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.activity.PostInteractiveActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InteractiveFragment2 extends Fragment {

    /**
     * Reused across view recreation; detached from any old parent in onCreateView before it is
     * returned.
     */
    View rootView;
    /**
     * Static so handleBackKey can reach it without an instance; initWebView assigns it and
     * onDestroy clears it.
     */
    public static WebView webView;
    private LoadDataErrorLayout errorLayout;
    private ImageView noDataImage;
    private UserInfo userInfo;
    /**
     * Start address, also the reference origin for isHomeOrigin.
     */
    String url = "";
    /**
     * Volatile because the page client writes it on the main thread while JavascriptInterface
     * methods read it on the WebView's bridge thread.
     */
    private volatile boolean homePageShown = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.interactive_fragmenth5, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before initWebView because loadUrl there uses it.
        url = PrefsUtils.getString("yule_url");
        initWebView();
    }

    @Override
    public void onResume() {
        try {
            // The WebView's onResume is called by reflection; lookup or invocation failures are
            // only printed, and the fragment still resumes.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        try {
            // Pauses the WebView the same reflective way before the fragment itself pauses.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        errorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.load_data_error_layout);
        noDataImage = (ImageView) rootView.findViewById(R.id.no_data_image);

        webView = (WebView) rootView.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for both the Test1 bridge and the injected test1 call.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // Installed before loadUrl so the first page's start, finish and error callbacks are
        // tracked.
        webView.setWebViewClient(new PageWebViewClient());
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Exposes the bridge as window.Test1; only its @JavascriptInterface methods are callable
        // from the page.
        webView.addJavascriptInterface(new JsBridge(), "Test1");
        webView.loadUrl(url);
        try {
            // Below API 19 the WebView's top margin is status bar height plus 33, for example 50 +
            // 33 = 83; any failure here is printed and loading continues.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = ListViewUtil.getStatusBarHeight(getActivity());
                int tempHeight = statusBarHeight + 33;
                ListViewUtil.setMargins(webView, 0, tempHeight, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no WebView is set. Goes back only when there is history, and returns true
     * in both cases.
     */
    public static boolean handleBackKey(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {// 表示按返回键
            webView.goBack();// 后退

        }
        return true;
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped so the added backslashes are not
        // doubled again: it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Whether the page has the same scheme and host as the configured start page
    private boolean isHomeOrigin(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri home = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        // A start address without host or scheme matches nothing, and a page without a host fails
        // equalsIgnoreCase(null).
        return home.getHost() != null && home.getScheme() != null
                && home.getHost().equalsIgnoreCase(page.getHost())
                && home.getScheme().equalsIgnoreCase(page.getScheme());
    }

    class PageWebViewClient extends WebViewClient {
        /**
         * Set to false by either error callback, and set back to true when a page starts.
         */
        boolean loadOk = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every navigation is loaded into this same WebView, and returning true stops the
            // system from handling the link itself.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set as soon as a page starts so that bridge calls from the new page are checked
            // against its own origin.
            homePageShown = isHomeOrigin(url);
            loadOk = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Recomputed on finish because the finished address can differ from the started one
            // after a redirect.
            homePageShown = isHomeOrigin(url);
            if (homePageShown) {
                // Stored uid, crc and un are escaped for the single-quoted JS strings, while
                // channelId and appVersion are inserted as they are; a missing preference that
                // comes back null becomes the text null inside the quotes.
                webView.loadUrl("javascript:test1('" + escapeJs(PrefsUtils.getString("uid"))
                        + "','" + escapeJs(PrefsUtils.getString("crc"))
                        + "','" + AppConstants.channelId
                        + "','" + AppConstants.appVersion + "','"
                        + escapeJs(PrefsUtils.getString("un")) + "')");
            }
            /****客户端js**/

            if (loadOk) {
                // Runs only when neither error callback fired since onPageStarted reset the flag.
                errorLayout.dismiss();
                noDataImage.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // This callback fires for HTTP error responses of any resource on the page, so a
            // failing sub-resource also shows the no-data image and stops onPageFinished from
            // hiding it.
            errorLayout.dismiss();
            noDataImage.setVisibility(View.VISIBLE);
            loadOk = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Same handling for network-level failures: show the no-data image and mark the load
            // as failed.
            errorLayout.dismiss();
            noDataImage.setVisibility(View.VISIBLE);
            loadOk = false;


        }

    }

    /**
     * Methods here run on the WebView's bridge thread; the fields keep the values of the most
     * recent call.
     */
    class JsBridge {
        private String postId;
        private String userId;
        private String extraValue;
        private String extraValue2;
        private String extraValue3;
        private String extraValue4;
        private String extraValue5;
        private ArrayList<String> imageUrls;

        @JavascriptInterface
        public void addComment(String type, String userId, String postId, String extraValue) {
            // Calls from pages outside the start origin are dropped before any argument is
            // touched.
            if (!homePageShown) {
                return;
            }

            // Double quotes are stripped from each argument, so "\"42\"" becomes 42.
            type = type.replaceAll("\"", "");
            this.userId = userId = userId.replaceAll("\"", "");
            this.postId = postId = postId.replaceAll("\"", "");
            this.extraValue = extraValue.replaceAll("\"", "");

            // Type 2 opens the user page with userId, type 3 the post screen with postId, type 4
            // the image viewer; other types do nothing.
            if ("2".equals(type)) {//个人动态
                handler.obtainMessage(8, userId).sendToTarget();
            } else if ("3".equals(type)) {//发表微博
                handler.obtainMessage(9, postId).sendToTarget();
            } else if ("4".equals(type)) {//图片浏览
                ArrayList<String> urls = imageUrls = new ArrayList<>();
                // For type 4, userId carries comma-separated image addresses and postId the start
                // index: "u1,u2,u3" with "1" opens on u2; an empty userId splits to one empty
                // entry.
                String[] strs = userId.split(",");
                if (strs.length > 0) {
                    List<String> lists = Arrays.asList(strs);
                    for (int i = 0; i < lists.size(); i++) {
                        urls.add(lists.get(i));
                    }
                }
                handler.obtainMessage(10, new Object[]{urls, postId}).sendToTarget();
            }
        }

        /**
         * Built without a Looper argument, so it uses the thread that creates JsBridge; that
         * happens in initWebView on the main thread, which is where the activities are started.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 8: {//跳转到个人动态页面
                        Intent i = new Intent(getContext(), OtherPersonalTrendsActivity.class);
                        // The activity and post screens get FLAG_ACTIVITY_NEW_TASK; the image
                        // viewer does not.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("userid", (String) msg.obj);
                        startActivity(i);
                        break;
                    }
                    case 9: {//发表微博
                        Intent i = new Intent(getContext(), PostInteractiveActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("postid", (String) msg.obj);
                        i.putExtra("master", "");
                        startActivity(i);
                        break;
                    }
                    case 10: {
                        Object[] args = (Object[]) msg.obj;
                        Intent i = new Intent(getContext(), ImgScannActivity.class);
                        i.putExtra("imageUrls", (ArrayList<String>) args[0]);
                        // The index reaches here as the raw postId text and must be a decimal
                        // integer for Integer.valueOf.
                        i.putExtra("imageIndex", Integer.valueOf((String) args[1]));
                        startActivity(i);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // The static field is cleared once the view is destroyed.
        if (webView != null) {
            // Cleared after destroy so handleBackKey's null check skips the destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
