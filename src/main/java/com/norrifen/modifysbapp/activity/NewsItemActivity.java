/*
 * Shows a web page in an X5WebView placed inside a container, with a progress bar. onCreate keeps
 * an http or https URL from the intent data in pageUrl, then posts PAGE_LOAD_REQUEST so that
 * createWebView runs from the handler 10 ms later. createWebView adds the view, sets its clients
 * and settings, and loads pageUrl or, failing that, the "url" extra. The handler also serves
 * message 0, posted 5 s after each finished page, which loads numbered local HTML files in turn
 * only when autoLoad is true. onActivityResult answers filePathCallback with a chosen file URI or
 * null.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.net.MalformedURLException;
import java.net.URL;

public class NewsItemActivity extends BannerBaseActivity {

	private static final String LOG_TAG = "SdkDemo";
	private X5WebView webView;

	private ViewGroup webContainer;

	Intent intent;

	// if true, the activity will load files and html pages automatically by some rules.
	private boolean autoLoad = false;
	/**
	 * Number of the next local file that autoLoad loads; it starts at 0.
	 */
	private int pageIndex;

	/**
	 * Request code whose result is handed to filePathCallback.
	 */
	public static final int FILE_CHOOSER_REQUEST = 0;

	public static final int PAGE_LOAD_REQUEST = 1;

	/**
	 * Pending file-chooser callback; it is set to null after each answer, so it is answered once.
	 */
	ValueCallback<Uri> filePathCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContentLayout(R.layout.activity_news_web);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setTitleText("攻略详情");
		resetHead();

		intent = getIntent();
		if (null != intent) {
			try {
				// getData() is null when the intent carries no URI; the NullPointerException that
				// follows is caught and ignored, leaving pageUrl null so the "url" extra is tried
				// later.
				String data = intent.getData().toString();
				// Only http and https strings are kept; any other scheme leaves pageUrl null.
				if (isWebUrl(data)) {
					pageUrl = new URL(data);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}

		initWebContainer();
	}

	private void initWebContainer() {
		// webView1 is only the container; the X5WebView is added into it once the handler runs.
		webContainer = (ViewGroup) findViewById(R.id.webView1);

		// the web view itself is created shortly after, from the handler
		handler.sendEmptyMessageDelayed(PAGE_LOAD_REQUEST, 10);

	}

	private ProgressBar progressBar2 = null;

	private void initProgressBar() {
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar1);
		ProgressBar bar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);

		// The max is 70, while onProgressChanged passes values from 0 to 100, so any progress of
		// 70 or more shows a full bar until 100 hides it.
		progressBar2.setMax(70);
		progressBar2.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar));

	}

	private void createWebView() {
		// Runs only from the handler after onCreate has returned, so webContainer, intent and
		// pageUrl are already set.
		webView = new X5WebView(NewsItemActivity.this, null);

		webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		initProgressBar();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the web view load every link itself instead of handing it
				// to another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);

				// Posts message 0 five seconds after each finished page; the handler ignores it
				// unless autoLoad is true.
				handler.sendEmptyMessageDelayed(0, 5000);

				if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
				}

			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			View customView;
			View originalView;
			IX5WebChromeClient.CustomViewCallback customViewCallback;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is set to GONE, and nothing here shows it again for later pages.
				if (newProgress == 100) {
					progressBar2.setVisibility(View.GONE);
				}

				else {
					progressBar2.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);

			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

				// Full-screen content takes the place of the web_filechooser frame in its parent;
				// the frame is kept in originalView so onHideCustomView can put it back.
				FrameLayout normalView = (FrameLayout) findViewById(R.id.web_filechooser);
				ViewGroup viewGroup = (ViewGroup) normalView.getParent();
				viewGroup.removeView(normalView);
				viewGroup.addView(view);
				customView = view;
				originalView = normalView;
				customViewCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				// The callback is told first and then cleared, so a second hide does not notify it
				// again.
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}

				if (customView != null) {
					ViewGroup viewGroup = (ViewGroup) customView.getParent();
					viewGroup.removeView(customView);
					viewGroup.addView(originalView);
				}

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(null, url, message, result);
			}

		});

		WebSettings webSetting = webView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// Cache, database and geolocation data go to app-private directories that getDir creates
		// when absent.
		webSetting.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		long time = System.currentTimeMillis();

		// The intent's data URI wins over the "url" extra; when neither is a web URL, nothing is
		// loaded.
		if (pageUrl == null) {
			String extraUrl = intent.getStringExtra("url");
			if (isWebUrl(extraUrl)) {
				webView.loadUrl(extraUrl);
			}

		} else {

			webView.loadUrl(pageUrl.toString());
		}

		// Logs the milliseconds spent in the loadUrl call above.
		TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
		// createInstance must run before getInstance; sync then writes the cookies to storage.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (webView != null && webView.canGoBack()) {

				webView.goBack();
				// On SDK 16 or higher the press is consumed here; below that it also reaches super
				// after going back.
				if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TbsLog.d(LOG_TAG, "onActivityResult, requestCode:" 
				+ requestCode + ",resultCode:" + resultCode);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case FILE_CHOOSER_REQUEST: {
					if (null != filePathCallback) {
						// resultCode is already RESULT_OK in this branch, so only a null data
						// intent gives a null URI.
						Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

						filePathCallback.onReceiveValue(result);
						filePathCallback = null;
					}
				}
				break;

				default:
					break;
			}

		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled chooser is still answered with null, so the page's file request
			// completes.
			if (null != filePathCallback) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
		}

	}

	@Override
	protected void onDestroy() {

		// Pending PAGE_LOAD_REQUEST and message 0 are dropped first, so neither runs after the
		// activity and web view are destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			try {
				webView.getSettings().setBuiltInZoomControls(true);

				webView.setVisibility(View.GONE);
				webView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent reuses the existing web view; it is ignored if the view does not exist yet,
		// the intent has no data, or the data is not a web URL.
		if (intent == null || webView == null || intent.getData() == null)
			return;
		String data = intent.getData().toString();
		if (!isWebUrl(data))
			return;
		webView.loadUrl(data);
	}

	/**
	 * Null and relative strings fail, and the scheme check ignores case, so an "HTTPS" scheme
	 * passes.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Set only from the launching intent in onCreate; onNewIntent loads its URL directly and
	 * leaves this unchanged.
	 */
	private URL pageUrl;
	private final int mode = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PAGE_LOAD_REQUEST:
					createWebView();
					break;

				case 0:

					if (!autoLoad) {
						return;
					}
					// Builds the paths 0.html, 1.html and so on in the outputHtml/html folder of
					// external storage, one per finished page.
					String filename = "file:///sdcard/outputHtml/html/" + Integer.toString(pageIndex) + ".html";
					if (webView != null) {
						webView.loadUrl(filename);
					}
					// pageIndex advances even when webView is null, so that file number is
					// skipped.
					pageIndex++;
					break;

				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	boolean[] flags = { true, true, true, true, false, false, true };
}
