/*
 * Base activity that inflates content_activity_base, makes the status bar translucent and tinted,
 * and hides the system bars on devices with a navigation bar. The bars are hidden by posting
 * hideSystemUiRunnable, and the same runnable is posted again whenever system UI visibility
 * changes. Subclasses put their own views into the banner frame with setContentLayout or
 * setBaseContextView, which need onCreate to have run because bannerFrame is looked up there. The
 * back key finishes the activity, and resume and pause are reported to Umeng analytics.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class ContentBaseActivity extends AppCompatActivity {
	DownContentD downContent;
	private RelativeLayout topBar;
	private FrameLayout bannerFrame;
	private LinearLayout bottomBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_activity_base);
		
		// 沉浸式状态栏
		initStatusBar();
		// The visibility listener reposts the hide runnable each time the bars reappear, such as
		// after a swipe, so they are hidden again.
		if (ListViewUtil.hasNavigationBar(this)) {
			handler.post(hideSystemUiRunnable);

			getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									handler.post(hideSystemUiRunnable);
								}
							});

		}
		
		bannerFrame = ViewUtil.findActivityView(this,
				R.id.banner_activity_framelayout);
		topBar = ViewUtil.findActivityView(this, R.id.banner_main_top);
	}
	
	 /**
	  * Created when the activity is constructed on the main thread, so the posted runnable runs on
	  * the UI thread and the handler exists before onCreate uses it.
	  */
	 private Handler handler = new Handler();
	 Runnable hideSystemUiRunnable = new Runnable() {

	        int uiOptions;

	        @Override
	        public void run() {

	            // On KitKat and later, immersive sticky lets a swipe show the bars only briefly.
	            // Older versions hide just the navigation bar, which comes back on any touch and
	            // fires the listener again.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

	                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
	                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	            } else {

	                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	            }
	            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	        }
	    };
	    
	 
	 

	/**
	 * 添加内容主体布局
	 */
	public void setContentLayout(int layoutId) {
		// Inflated with a null parent, so the layout's own root params are replaced by the
		// MATCH_PARENT frame params below.
		View contentView = getLayoutInflater().inflate(layoutId, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		bannerFrame.addView(contentView, params);
	}

	public void setBaseContextView(View v) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		bannerFrame.addView(v, params);
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) finishes the activity; repeated key events from
		// holding the key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeActivity();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		// The tint is applied on every version, while the translucent window flag is set only on
		// KitKat and later.
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.setTranslucent(true);
		tintManager.setStatusBarColor(R.color.red_home);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	

	@Override
	protected void onResume() {
		// Analytics errors are swallowed, so the lifecycle call to super always happens.
		try {
			MobclickAgent.onResume(this);
		} catch (Throwable e) {
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			MobclickAgent.onPause(this);
		} catch (Throwable e) {
		}
		super.onPause();
	}

	
	
}
