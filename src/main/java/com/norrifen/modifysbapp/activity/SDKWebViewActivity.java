/*
 * Hosts a DCloud SDK webview for the "url" extra of the launching intent. onCreate inflates the
 * layout, passes its frame and error layout to a CoreWebviewListener, and creates an EntryProxy in
 * WEBVIEW mode. Later lifecycle, menu, key, configuration and activity-result events are forwarded
 * to that proxy, so every handler except onConfigurationChanged needs onCreate to have set it.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class SDKWebViewActivity extends BannerBaseActivity{
	String url;
	View rootView;
	LoadDataErrorLayout errorLayout;
	/**
	 * enabled is not read by any code in this class.
	 */
	boolean enabled = true;
	EntryProxy entryProxy = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = null;
		bundle = getIntent().getExtras();
		// The launching intent must carry extras with a "url" entry. getExtras() returns null when
		// there are none.
		url = bundle.getString("url");
		if(entryProxy==null){
			LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			rootView = mInflater.inflate(R.layout.activity_h5sdk, null);
			errorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.load_data_error_layout);
			FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.framelayou);
			CoreWebviewListener coreWebView = new CoreWebviewListener(this,frameLayout,url,errorLayout);
			entryProxy = EntryProxy.init(this, coreWebView);
			try {
				// Failures while starting the SDK are printed and ignored, and the page header is
				// still set up below.
				entryProxy.onCreate(this,savedInstanceState,SDK.IntegratedMode.WEBVIEW,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setBaseContextView(rootView);
			setTitleText("返回");
			resetHead();
			// Hides the base header so the SDK page fills the screen.
			setHeadStyle(View.GONE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);		
	}	
	@Override
	public void onPause() {
		super.onPause();
		entryProxy.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		entryProxy.onResume(this);
	}	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		// The intent is forwarded to the proxy unless its flags equal this exact value. Any other
		// combination, including no flags, is passed on.
		if(intent.getFlags()!=274726912) {
			entryProxy.onNewIntent(this, intent);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The SDK gets onStop here, after the base class has handled destruction.
		entryProxy.onStop(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode,event});
		// Falls back to the default key handling only when the SDK did not handle the key. The
		// same pattern is used for key-up and long-press below.
		return !handled ? super.onKeyDown(keyCode, event) : handled ; 
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode,event});
		return !handled ? super.onKeyUp(keyCode, event) : handled ; 
	}
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		return !handled ? super.onKeyLongPress(keyCode, event) : handled ; 
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the orientation from the current resources and passes it to the proxy. Any
		// exception, including one from super, is printed and ignored.
		try{
			int orientation = getResources().getConfiguration().orientation;
			if(entryProxy!=null) {
				entryProxy.onConfigurationChanged(this, orientation);
			}
			super.onConfigurationChanged(newConfig);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code, result code and data are handed to the SDK as one array, so that the SDK's
		// own launched activities receive their results.
		entryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
				new Object[]{requestCode,resultCode,data});
	}
}
