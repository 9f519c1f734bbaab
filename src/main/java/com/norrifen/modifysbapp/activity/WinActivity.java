/*
 * Shows a full-screen overlay of app shortcuts and routes taps on its buttons to other screens. On
 * start it inflates the overlay and then fills two grids from a JSON reply that is either cached
 * in preferences or fetched fresh from the server. The fetch sends a hashed device id, the device
 * model, the app version and a filtered comma list of installed user apps. The "data" array gives
 * package names shown with local icons and labels, and "tuisong" gives recommended entries split
 * between the two grids. The overlay is removed when the activity pauses or is destroyed, or when
 * certain buttons are tapped.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PopupGameAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo2;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.UserInfoLoader;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.weixinhb.WeiXinHongBaoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WinActivity extends Activity implements OnClickListener,OnTouchListener{
	private WindowManager windowManager;
	private View floatView;
	private GridView downloadGridView;
	
	private List<AppInfo> appItems = null;
	GridView downGridView;
	
	/**
	 * Read once when the activity is constructed, so onCreate sees whatever reply was stored by
	 * the last successful request.
	 */
	String cachedJson = PrefsUtils.getString("jsonResule");
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Accumulates across calls to getUserPackageNames; it starts empty for each new activity
	 * instance.
	 */
	private String userPackages = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The overlay is created before any data arrives, so both grid fields are set by the time
		// showAppGrid or showRecommendedApps runs; an exception here is only logged.
		UserInfoLoader.loadUserInfo(this.getApplicationContext());
		try {
			createFloatWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Three cases: with no cache a request is sent; with a cache older than six hours the
		// cache is cleared and a request is sent; otherwise the cached JSON is parsed here exactly
		// as in requestData.
		if(ValidationUtils.isEmptyValue(cachedJson)){
			requestData();
		}else{
			if(isRefreshDue()){
				cachedJson = "";
				requestData();
			}else{
				List<AppInfo2> list = new ArrayList<AppInfo2>();
				List<AppInfo> listDownload = new ArrayList<AppInfo>();
				List<AppInfo> listTuisong = new ArrayList<AppInfo>();
				try {
					JSONObject jsonObject = JSON.parseObject(cachedJson);
					JSONArray data1 = jsonObject.getJSONArray("data");
					for (int i = 0; i < data1.size(); i++) {
						JSONObject job = data1.getJSONObject(i);
						AppInfo2 item = new AppInfo2();
						item.setPkgName(job.getString("package"));
						list.add(item);
					}
					// Recommended entries go to the second grid only when there are at least four,
					// and then only the first four; with three entries that grid gets an empty
					// list.
					listDownload = JSONArray.parseArray(jsonObject.getString("tuisong"),AppInfo.class);
					if (listDownload.size()>=4) {
						for (int i = 0; i < 4; i++) {
							listTuisong.add(listDownload.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if parsing failed partway, so whatever entries were read before the
				// exception are still shown.
				try {
					showAppGrid(list, listDownload);
					showRecommendedApps(listTuisong);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// cached data is refreshed after six hours
	private boolean isRefreshDue(){
		// The stored timestamp is rewritten here when the check passes, not when new data arrives,
		// so the next refresh is due six hours after this check.
		Long refreshTime = PrefsUtils.getLong("lastDataW");
		if(System.currentTimeMillis()-refreshTime > 21600000){
			PrefsUtils.putLong2("lastDataW",System.currentTimeMillis());
			return true;
		}
		return false;
	}
	
	/**
	 * The "param" value is the filtered package list built by getUserPackageNames; the reply is
	 * handled asynchronously in onSuccess.
	 */
	private void requestData() {
		Map<String,String> params = new HashMap<String, String>();
		// The IMEI and Android ID are concatenated, hashed with MD5 and hex-encoded before
		// sending.
		params.put("imie", PackageUtil.encodeHex(PackageUtil.md5(DeviceUtils.getImei(getBaseContext())+DeviceUtils.getAndroidId(getBaseContext()))));
		params.put("models", DeviceUtils.getBrand()+DeviceUtils.getModel());
		params.put("version", AppConstants.appVersion);
		params.put("param", getUserPackageNames(this));
		HttpUtils.post(AppConstants.matchGamePath,params,new LoadErrorCallback<String>(getApplicationContext(),null) {
			@Override
			public void onSuccess(String result) {
				List<AppInfo2> list = new ArrayList<AppInfo2>();
				List<AppInfo> listDownload = new ArrayList<AppInfo>();
				List<AppInfo> listTuisong = new ArrayList<AppInfo>();
				// An empty reply returns early, so the cache keeps its previous value and the
				// grids stay unfilled.
				if (ValidationUtils.isEmptyValue(result)) {
					return;
				}
				try {
					// The raw reply is cached before it is parsed, so a reply that fails to parse
					// is still stored and reused until the next refresh.
					PrefsUtils.putString2("jsonResule", result);
					JSONObject jsonObject = JSON.parseObject(result);
					JSONArray data1 = jsonObject.getJSONArray("data");
					for (int i = 0; i < data1.size(); i++) {
						JSONObject job = data1.getJSONObject(i);
						AppInfo2 item = new AppInfo2();
						item.setPkgName(job.getString("package"));
						list.add(item);
					}
					listDownload = JSONArray.parseArray(jsonObject.getString("tuisong"),AppInfo.class);
					if (listDownload.size()>=4) {
						for (int i = 0; i < 4; i++) {
							listTuisong.add(listDownload.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					showAppGrid(list, listDownload);
					showRecommendedApps(listTuisong);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	/**
	 * Builds the first grid in a fixed order: one item per package from "data", then the last two
	 * recommended entries, then this app's own package. For example, three packages and six
	 * recommended entries give 3 + 2 + 1 = 6 items.
	 */
	private void showAppGrid(List<AppInfo2> list,List<AppInfo> listDownload) {
		if (list != null) {
			appItems = new ArrayList<AppInfo>();
			for (int i = 0; i < list.size(); i++) {
				AppInfo appInfo = new AppInfo();
				// Each field calls buildAppInfo again, so every package is looked up three times;
				// a package that is not installed yields an item whose icon, name and title are
				// unset.
				appInfo.setAppIcon(buildAppInfo(list.get(i).getPkgName()).getAppIcon());
				appInfo.setPackName(buildAppInfo(list.get(i).getPkgName()).getPkgName());
				appInfo.setTitle(buildAppInfo(list.get(i).getPkgName()).getAppName());
				appItems.add(appInfo);
			}
			if (listDownload != null && listDownload.size() >= 2) {
				// The last two entries are added only when listDownload has at least two. With
				// six entries, indexes 4 and 5 land here while 0–3 go to the recommended grid.
				appItems.add(listDownload.get(listDownload.size() - 2));
				appItems.add(listDownload.get(listDownload.size() - 1));
			}
			AppInfo appInfo = new AppInfo();
			// This app's own entry is always added last, even when "data" is empty.
			appInfo.setAppIcon(buildAppInfo("com.norrifen.modifysbapp").getAppIcon());
			appInfo.setPackName(buildAppInfo("com.norrifen.modifysbapp").getPkgName());
			appInfo.setTitle(buildAppInfo("com.norrifen.modifysbapp").getAppName());
			appItems.add(appInfo);
			PopupGameAdapter popupGameAdapter = new PopupGameAdapter(WinActivity.this, appItems, "2");
			downloadGridView.setAdapter(popupGameAdapter);
		}
	};
	
	@Override
	protected void onPause() {
		// The activity closes itself whenever it loses the foreground; the parent check keeps
		// removeView from being called on a view that is not attached.
		finish();
		if (floatView.getParent() != null) {
			windowManager.removeView(floatView);
		}
		super.onPause();
	}
	
	private void showRecommendedApps(List<AppInfo> listTuisong) {
		if (listTuisong != null) {
			// Uses adapter mode "1", where the first grid uses "2"; notifyDataSetChanged runs
			// right after the adapter is set.
			PopupGameAdapter popupGameAdapter = new PopupGameAdapter(WinActivity.this, listTuisong, "1");
			downGridView.setAdapter(popupGameAdapter);
			popupGameAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * On NameNotFoundException the exception is only logged and an AppInfo2 with no fields set is
	 * returned, never null.
	 */
	private AppInfo2 buildAppInfo(String packName) {
		PackageManager manager = this.getPackageManager();
		AppInfo2 appInfo = new AppInfo2();
		ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			String appName = manager.getApplicationLabel(info).toString();
			appInfo.setAppIcon(loadAppIcon(packName, WinActivity.this));
			appInfo.setAppName(appName);
			appInfo.setPkgName(packName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	/**
	 * Tries the icon at densities 320, 240 and 213 in that order and returns the first one found.
	 * When none is found, or any other exception occurs, it falls back to
	 * ApplicationInfo.loadIcon, and it returns null only when the package is not installed.
	 */
	@SuppressLint("NewApi") public static Drawable loadAppIcon(String packageName, Context context) {
		PackageManager mPm = context.getPackageManager();
		Drawable d = null;
		ApplicationInfo appInfo = null;
		// The density lookup needs API 15 or higher; older devices go straight to the fallback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			try {
				PackageInfo packageInfo = mPm.getPackageInfo(packageName, 0);
				Context otherContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
	
				int[] densityArray = new int[] {320, 240, 213};
	
				for (int density : densityArray) {
					try {
						 d = otherContext.getResources().getDrawableForDensity(packageInfo.applicationInfo.icon, density);
					} catch (Resources.NotFoundException e) {
						Log.d("NameNotFound___", "NameNotFound for" + packageName + " @ density: " + density);
						// A density missing from the other package's resources is logged and the
						// next density is tried.
						continue;
					}
	
					if (d != null) {
						return d;
					}
				}
			} catch (Exception e) {
	
			}
		}
	
		try {
			appInfo = mPm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return d;
		}
		d = appInfo.loadIcon(mPm);
	
		return d;
	}
/**
 * Collects the package names of installed non-system apps, joined by commas, e.g. "a.b" and "c.d"
 * give "a.b,c.d". When the list is null or empty, the field is returned unchanged and the
 * filtering below is skipped.
 */
public String getUserPackageNames(Context context) {
		List<PackageInfo> packageInfos = PackageUtil.getInstalledPackages(context);
		if (packageInfos != null && packageInfos.size()>0) {
			for (int i = 0, max = packageInfos.size(); i < max; i++) {
				try{
				PackageInfo packageInfo = packageInfos.get(i);
				// An app counts as a user app when its FLAG_SYSTEM bit is clear; a package that
				// throws while being read is skipped.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					if(userPackages.equals(""))userPackages = packageInfo.packageName;
					else
					userPackages = userPackages + "," + packageInfo.packageName;
				}
			}catch (Exception e) {}
		}
	// The patterns are regular expressions, so '.' matches any character. Each pattern removes a
	// name only when a comma follows it, so a comma is appended first and the last name is
	// matched too; it is stripped again afterwards. Names already removed are not put back.
	userPackages=userPackages+",";
	userPackages=userPackages.replaceAll("com.qiyi.video,", "");
	userPackages=userPackages.replaceAll("com.qihoo.yunpan,", "");
	userPackages=userPackages.replaceAll("com.sankuai.meituan,", "");
	userPackages=userPackages.replaceAll("com.tencent.qqmusic,", "");
	userPackages=userPackages.replaceAll("com.iflytek.speechcloud,", "");
	userPackages=userPackages.replaceAll("com.ushaqi.zhuishushenqi,", "");
	userPackages=userPackages.replaceAll("com.MobileTicket,", "");
	userPackages=userPackages.replaceAll("com.duowan.mobile,", "");
	userPackages=userPackages.replaceAll("com.baidu.input_miv6,", "");
	userPackages=userPackages.replaceAll("com.tencent.mm,", "");
	userPackages=userPackages.replaceAll("com.xiaomi.jr,", "");
	userPackages=userPackages.replaceAll("com.budejie.www,", "");
	userPackages=userPackages.replaceAll("com.gismart.guitar.tuner,", "");
	// These two names are removed separately.
	userPackages=userPackages.replaceAll("com.wuba,", "");
	userPackages=userPackages.replaceAll("com.tencent.djcity,", "");
	userPackages=userPackages.replaceAll("com.maiziedu.app,", "");
	userPackages=userPackages.replaceAll("com.tencent.qt.qtl,", "");
	userPackages=userPackages.replaceAll("com.duokan.phone.remotecontroller,", "");
	userPackages=userPackages.replaceAll("com.tencent.mtt,", "");
	userPackages=userPackages.replaceAll("com.xiaomi.channel,", "");
	userPackages=userPackages.replaceAll("com.lemon.faceu,", "");
	userPackages=userPackages.replaceAll("com.xiaomi.shop,", "");
	userPackages=userPackages.replaceAll("com.ovelin.guitartuna,", "");
	userPackages=userPackages.replaceAll("com.miui.klo.bugreport,", "");
	userPackages=userPackages.replaceAll("com.qiyi.video.sdkplayer,", "");
	userPackages=userPackages.replaceAll("com.tencent.mobileqq,", "");
	userPackages=userPackages.replaceAll("com.ss.android.essay.joke,", "");
	userPackages=userPackages.replaceAll("com.ximalaya.ting.android,", "");
	userPackages=userPackages.replaceAll("com.qihoo.appstore,", "");
	userPackages=userPackages.replaceAll("com.yidian.xiaomi,", "");
	userPackages=userPackages.replaceAll("com.jingdong.app.mall,", "");
	userPackages=userPackages.replaceAll("com.autonavi.minimap,", "");
	userPackages=userPackages.replaceAll("com.alibaba.android.rimet,", "");
	userPackages=userPackages.replaceAll("com.iflytek.inputmethod,", "");
	userPackages=userPackages.replaceAll("cn.kuwo.player,", "");
	userPackages=userPackages.replaceAll("com.baidu.netdisk,", "");
	userPackages=userPackages.replaceAll("com.taobao.taobao,", "");
	userPackages=userPackages.replaceAll("com.xiaomi.smarthome,", "");
	// This pattern also removes the comma that follows the name.
	userPackages=userPackages.replaceAll("com.eg.android.AlipayGphone,", "");
	// Removes the comma appended above. For example, "com.tencent.mm,x.y" becomes
	// "com.tencent.mm,x.y,", then "x.y," after filtering, and finally "x.y". If every name was
	// removed, the string is already empty here.
	if(userPackages.endsWith(","))userPackages=userPackages.substring(0, userPackages.length()-1);
	}
	return userPackages;
}
	/**
	 * Inflates the overlay layout, finds both grids, wires the six buttons to onClick and adds the
	 * view to the window manager.
	 */
	private void createFloatWindow() throws Exception {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutParams layoutParams = new LayoutParams();
		// The overlay fills the whole screen and is centered.
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		floatView = View.inflate(this, R.layout.activity_fuchuang, null);
		// The overlay window type depends on the API level; above 18 an application window tied
		// to this activity is used.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			layoutParams.type = LayoutParams.TYPE_APPLICATION;
		}else {
			layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}
		downloadGridView = (GridView) floatView.findViewById(R.id.download_gridview);
		downGridView = (GridView) floatView.findViewById(R.id.down_gridview);
		// Tapping a recommended item only shows a toast and opens nothing.
		downGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToastUtils.showToast(getApplicationContext(), "1");
			}
		});
		floatView.findViewById(R.id.sousuo).setOnClickListener(this);
		floatView.findViewById(R.id.lingqufuli).setOnClickListener(this);
		floatView.findViewById(R.id.qianghongbao).setOnClickListener(this);
		floatView.findViewById(R.id.wanyouxi).setOnClickListener(this);
		floatView.findViewById(R.id.youxiquan).setOnClickListener(this);
		floatView.findViewById(R.id.gengduo).setOnClickListener(this);
		// FLAG_NOT_FOCUSABLE keeps the window from taking key input, and FLAG_NOT_TOUCH_MODAL lets
		// touches outside its bounds reach windows behind it.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.gravity = Gravity.CENTER;
		// Adding is skipped when the view already has a parent, since adding an attached view
		// again would throw.
		if (floatView.getParent() == null) {
			windowManager.addView(floatView, layoutParams);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after onPause has usually already removed the view; the parent check in
		// removeFloatView makes this second call do nothing.
		removeFloatView();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true makes any view this listener is set on consume every touch event.
		return true;
	}
	@Override
	public void onClick(View v) {
		// The first four buttons open their screen and remove the overlay at once; the last two
		// open MainActivity and leave removal to onPause.
		switch (v.getId()) {
		case R.id.sousuo:
			AppNavigator.startActivity(WinActivity.this, SearchActivity2.class);
			removeFloatView();
			break;
		case R.id.lingqufuli:
			AppNavigator.startActivity(WinActivity.this, WelfareActivity.class);
			removeFloatView();
			break;
		case R.id.qianghongbao:
			AppNavigator.startActivity(WinActivity.this, WeiXinHongBaoActivity.class);
			removeFloatView();
			break;
		case R.id.wanyouxi:
			AppNavigator.startActivity(WinActivity.this, MainActivity.class);
			removeFloatView();
			break;
		case R.id.youxiquan:
			Bundle mBundle = new Bundle(); 
		    // MainActivity receives "FM" set to "1" and is started with FLAG_ACTIVITY_NEW_TASK,
		    // unlike the plain start used for "gengduo".
		    mBundle.putString("FM", "1"); 
			AppNavigator.startActivityWithBundleAndFlags(WinActivity.this, MainActivity.class,mBundle, Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case R.id.gengduo:
			AppNavigator.startActivity(WinActivity.this, MainActivity.class);
			break;
		}
	}
	/**
	 * Shared by onClick and onDestroy; it removes the overlay only while it is attached, so
	 * repeated calls do nothing.
	 */
	private void removeFloatView() {
		if (floatView.getParent() != null) {
			windowManager.removeView(floatView);
		}
	}
}
