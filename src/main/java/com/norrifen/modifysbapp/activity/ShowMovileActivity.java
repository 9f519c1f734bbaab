/*
 * Plays the video named by the "url" intent extra full screen, while a WebView shows the page at
 * AppConstants.loadPageUrl until the video is prepared; the prepared listener then hides that
 * page. onCreate sets the orientation, the WebView, the media controller and the listeners.
 * onStart gives the URI to the video view and starts it, onPause records the position and stops
 * playback, and onResume seeks back to that position. playPositon carries the position between
 * these callbacks and the saved instance state. Reaching the end of the video, or pressing the
 * back button, closes the activity.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.view.MyVedioView;

/**
 * 视频播放页面
 *
 * @ClassName: ShowMovileActivity
 */
public class ShowMovileActivity extends Activity implements
        OnClickListener {

    private MyVedioView mVedioView;
    private Uri videoUri;
    /**
     * Playback position in milliseconds to restore on the next onResume, with -1 meaning none;
     * onPause and a restored saved state write it, and it goes back to -1 once used.
     */
    private int playPositon = -1;
    private WebView webView;
    private ImageButton backIb;
    private LinearLayout llWebViewContainer;
    private String sptype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁定屏幕为竖屏
        sptype = getIntent().getStringExtra("sptype");
        // A sptype of "1" forces portrait. Any other value, including a missing extra, asks for
        // landscape, but only when the current configuration is portrait; a landscape start is
        // left as it is.
        if ("1".equals(sptype)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //代码改变屏幕为横屏
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        //保持屏幕高亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_showmovie);
        mVedioView = (MyVedioView) findViewById(R.id.showmovie_vedioView);
        webView = (WebView) findViewById(R.id.show_webview);
        backIb = (ImageButton) findViewById(R.id.show_movie_backIb);// 返回按钮


        //get settings
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置可在大视野范围内上下左右聚焦缩放
        webSettings.setBuiltInZoomControls(true);
        //set webViewClient
        webView.setWebViewClient(new MovieWebViewClient());
        // The loaded page covers the wait for the video, because the prepared listener below sets
        // this WebView to GONE.
        webView.loadUrl(AppConstants.loadPageUrl);

        backIb.setOnClickListener(this);
        mVedioView.requestFocus();
        mVedioView.setMediaController(new PlayerMediaController(this));
        // Without the extra, videoUri stays null and onStart passes null to setVideoURI.
        if (getIntent().getStringExtra("url") != null) {
            videoUri = Uri.parse(getIntent().getStringExtra("url"));
        }
        // A saved position of 0 counts as nothing to restore, so playPositon keeps -1.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("position") != 0) {
                playPositon = savedInstanceState.getInt("position");
            }
        }
        mVedioView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                webView.setVisibility(View.GONE);
            }
        });

        mVedioView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVedioView.pause();
                finish();
            }
        });
    }

    private boolean showingWebView = true;

    /**
     * A message with what == 1 makes the video view visible and clears showingWebView; any other
     * code is ignored.
     */
    private Handler showVideoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mVedioView.setVisibility(View.VISIBLE);
                    showingWebView = false;
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A position already captured by onPause (playPositon > 0) is saved in preference to the
        // view's current position.
        outState.putInt("position", playPositon > 0 ? playPositon : mVedioView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The URI is set on every start because onPause calls stopPlayback, which releases the
        // player, so the view has to open the video again.
        mVedioView.setVideoURI(videoUri);
        mVedioView.start();
        super.onStart();
    }

    @Override
    protected void onPause() {
        // The position is read before stopPlayback releases the player, while it is still
        // available.
        playPositon = mVedioView.getCurrentPosition();
        mVedioView.stopPlayback();
        super.onPause();
    }


    @Override
    protected void onResume() {
        // This runs after onStart has set the URI and started playback, so the seek applies to the
        // newly opened video. Resetting playPositon to -1 keeps a later resume from seeking again.
        if (playPositon > 0) {
            mVedioView.seekTo(playPositon);
            playPositon = -1;
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_movie_backIb:
                mVedioView.stopPlayback();
                ShowMovileActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Ties the back button's visibility to the controller: hide() removes the button, and every
     * query of isShowing() makes it visible.
     */
    class PlayerMediaController extends MediaController {

        public PlayerMediaController(Context context) {
            super(context);
        }

        @Override
        public void hide() {
            backIb.setVisibility(View.GONE);
            super.hide();
        }

        @Override
        public boolean isShowing() {
            backIb.setVisibility(View.VISIBLE);
            return super.isShowing();
        }

    }


    class MovieWebViewClient extends WebViewClient {


        /**
         * Returning false lets this WebView load each navigated URL itself rather than handing it
         * to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
