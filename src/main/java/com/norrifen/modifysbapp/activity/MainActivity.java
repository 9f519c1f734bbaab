/*
 * Runs the app's main screen. It builds a ViewPager of fragment tabs, choosing the set by the
 * "check" preference, and restyles the search header as pages change. onCreate looks up the views
 * first and then starts the network work: hot-search keywords that a Timer and a Handler rotate
 * through the header, a decoded key stored in preferences, and either a token check or a device
 * login whose results go into PrefsUtils. A successful login leads on to the invite-status and
 * unread-message requests. A broadcast receiver and an accelerometer listener are tied to the
 * lifecycle, and floating prize and install-ad windows are shown over the pages.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AdapterViewHolder;
import com.norrifen.modifysbapp.adapter.BaseListAdapter;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo2;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.fragment.check.H5fragment;
import com.norrifen.modifysbapp.fragment.check.PersonFragment;
import com.norrifen.modifysbapp.fragment.check.SmzdwFragment;
import com.norrifen.modifysbapp.fragment.home.CategoryFragment;
import com.norrifen.modifysbapp.fragment.home.SelectFragment;
import com.norrifen.modifysbapp.fragment.main.FindFragment;
import com.norrifen.modifysbapp.fragment.main.ManagerFragment;
import com.norrifen.modifysbapp.fragment.main.RankingFragment;
import com.norrifen.modifysbapp.fragment.main.VideoFragment;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.UpdateManager;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.cipher.TokenDecoder;
import com.norrifen.modifysbapp.view.BadgeView;
import com.norrifen.modifysbapp.view.BottomTab;
import android.support.v4.app.FragmentTabHost;
import com.norrifen.modifysbapp.view.HomeManagerHeadIconLayout;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.vc.play.mylibrary.JCVideoPlayer;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

@SuppressLint("InlinedApi")
public class MainActivity extends AppCompatActivity {
    ViewPager viewPager;
    HomeManagerHeadIconLayout headIconLayout;
    ImageView headImage;

    HeadTabLayout tabLayout;
    LinearLayout headLayout;
    private FragmentTabHost tabHost;
    private BadgeView badgeView;
    BottomTab bottomTab;

    private ActionReceiver actionReceiver;
    /**
     * Index of the next hint the rotation task will send. It is advanced on the Timer thread after
     * each send, so pageIndex - 1 is the hint now on screen, which the search click reads.
     */
    private int pageIndex = 0;
    /**
     * Created by startSearchRotation and cancelled in onDestroy. Its task runs on the Timer's own
     * thread, not the main thread.
     */
    private Timer timer;
    /**
     * Holds the same array as serverNames once the keyword request succeeds. Until then it is
     * null, and the search click's try block absorbs that.
     */
    private String[] searchHints;
    private String[] serverNames;
    private PopupWindow popupWindow;
    /**
     * Assigned only inside showInstallDialog.
     */
    private GridView installGrid;
    private List<AppInfo> installApps;
    private BaseListAdapter<AppInfo> installAdapter;
    private View installView;
    private Dialog prizeDialog;
    long lastExitTime;
    private String pendingText;
    private Dialog exitDialog;
    private boolean firstLoad = true;

    String[] pkgNames = null;

    List<AppInfo2> pkgInfos = new ArrayList<AppInfo2>();

    @SuppressLint("InlinedApi")
    @TargetApi(16)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTabs, because initTabs looks up its views.
        setContentView(R.layout.activity_main);
        // The translucent status bar is applied only outside check mode.
        if (!PrefsUtils.getBoolean("check")) {
            initStatusBar();
        }
        // initTabs runs before the login calls and initHeader, because their code uses
        // headIconLayout, which initTabs assigns.
        initTabs();
        loadSearchHints();
        // A stored non-empty token is checked with the server. Otherwise the device logs in fresh.
        if (ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
            verifyToken();
        } else {
            login();
        }
        initHeader();

        actionReceiver = new ActionReceiver();
        ReceiverUtils.registerActions(this, actionReceiver, AppConstants.msgTag, AppConstants.userIconTag,
                AppConstants.installVqsTag, AppConstants.downAppTag, "android.net.conn.CONNECTIVITY_CHANGE");
        // The sensor manager and listener are created here because onResume registers them on
        // every resume.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.b();
        loadSearchKey();
    }

    private void loadSearchKey() {
        // Fetches a code, decodes its "code" field with TokenDecoder and stores the result under
        // "resultnew". Parse or decode exceptions are printed and nothing is stored; network
        // errors are ignored.
        HttpUtil.fetch(AppConstants.apiHost + "/newskey/code", null, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String codeResult = json.getString("code");
                    String res = new TokenDecoder().decode(codeResult, "DECODE_KEY_PLACEHOLDER");
                    PrefsUtils.putString2("resultnew", res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

        });
    }

    private void initStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older versions skip
        // straight to the tint helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper mHelper = new StatusBarHelper(this);
        mHelper.setStatusBarTintEnabled(true);

        // An alpha byte of 00 makes the tint fully transparent, so content behind the status bar
        // shows through.
        mHelper.setStatusBarTintColor(Color.parseColor("#00000000"));
    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets only this bit and AND with its complement clears only it, so other window flags
        // are kept. The change takes effect through setAttributes below.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 将包名数组封装为列表
     */
    private List<AppInfo2> buildPackageList(String[] pkgNames) {
        // Replaces the pkgInfos field with a new list and returns that same list, holding one
        // AppInfo2 per name in array order. An empty array gives an empty list; a null array
        // throws.
        pkgInfos = new ArrayList<AppInfo2>();
        AppInfo2 pkgInfo;
        for (int i = 0; i < pkgNames.length; i++) {
            pkgInfo = new AppInfo2();
            pkgInfo.setPkgName(pkgNames[i]);
            pkgInfos.add(pkgInfo);
        }
        return pkgInfos;
    }

    private void initHeader() {

        UpdateManager.checkUpdate(this, "0");
        // nextInt(6) yields 0 to 5, replacing the field's default of 2. loadInstallAds passes this
        // value to WDJmanager.getAds.
        adType = random.nextInt(6);

        if (NetworkUtil.isNetworkAvailable(this)) {
        }
        // prizeDialog is null only before the first showFloatPrize, so the floating window is
        // built once per activity instance.
        if (prizeDialog == null) {
            showFloatPrize();
        }
        // Below KitKat there is no translucent bar, so the header gets a top margin of 10 instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ListViewUtil.setMargins(headIconLayout, 0, 10, 0, 0);
        }
    }

    public void verifyToken() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", PrefsUtils.getString("uid"));
        map.put("token", PrefsUtils.getString("token"));
        // The sign hashes appVersion, channelId, uid and token concatenated in that order, so the
        // server can check these values together.
        map.put("sign", HashUtils
                .md5HexSimple(AppConstants.appVersion + AppConstants.channelId + PrefsUtils.getString("uid") + PrefsUtils.getString("token")));
        LogUtil.info("+++++>", PrefsUtils.getString("uid"));
        HttpUtil.post(AppConstants.yzLoginPath, map, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                int error = JSON.parseObject(result).getIntValue("error");
                // Any non-zero error code counts as an invalid token and triggers a fresh login. A
                // kept login skips login(), so its unread state is asked for here.
                if (error != 0) {
                    login();
                } else {
                    loadMessageStatus(PrefsUtils.getString("uid"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also falls back to a fresh login, so the device still gets a
                // session.
                login();
            }

        });
    }

    /**
     * Set true only when login succeeds.
     */
    private boolean loggedIn = false;

    public void loadInstallAds() {
        WDJmanager.getInstance().getAds(new HttpCallBackInterface() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray result = new JSONArray(data);
                    // adApps keeps every parsed entry. installApps is the list after AppListUtils
                    // removes apps already installed, and only installApps feeds the grid.
                    adApps = parseAppList(result);
                    installApps = AppListUtils.removeInstalledApps(MainActivity.this, adApps);
                    installAdapter = new BaseListAdapter<AppInfo>(MainActivity.this, installApps,
                            R.layout.install_app_item) {
                        @Override
                        public void convert(AdapterViewHolder viewHolder, AppInfo item) {
                            viewHolder.setImageUrl(R.id.installapp_grid_item_icon_iv, item.getIcon());
                            ((TextView) (viewHolder.getView(R.id.installapp_grid_item_name_tv))).setText(item.getTitle());
                        }
                    };
                    // The "isfirst" flag is written before showing, so the pop-up appears once per
                    // preference lifetime. The test uses the unfiltered adApps, so it can fire
                    // even when filtering has emptied installApps.
                    if (ValidationUtils.isNonEmptyList(adApps) && !PrefsUtils.getBoolean("isfirst")) {
                        PrefsUtils.putBoolean2("isfirst", true);
                        showInstallDialog();
                    }
                    // installGrid is assigned only by showInstallDialog, so the grid gets this
                    // adapter once that dialog has been built. Exceptions from parsing or from
                    // this call land in the catch below.
                    installGrid.setAdapter(installAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {

            }

            // Rebuilds fetchedApps as a new LinkedList and returns it. A missing key makes
            // getString throw JSONException, which abandons the whole list.
            private List<AppInfo> parseAppList(JSONArray result) throws JSONException {
                fetchedApps = new LinkedList<AppInfo>();
                // The loop starts at 1, so array element 0 never becomes an AppInfo.
                for (int i = 1; i < result.length(); i++) {
                    JSONObject item = new JSONObject(result.getString(i));
                    AppInfo app = new AppInfo();
                    app.setIcon(item.getString("icon"));
                    app.setPojie("0");
                    app.setDownUrl(item.getString("url"));
                    app.setDownSize(item.getString("downloadCount"));
                    // FileSize arrives as a byte count and is turned into whole megabytes by
                    // formatSize.
                    app.setShowFileSize(formatSize(item.getString("FileSize")));
                    app.setTitle(item.getString("title"));
                    app.setBriefContent(item.getString("description"));
                    app.setAppID(item.getString("id"));
                    app.setIntro(item.getString("description"));
                    app.setImg(item.getString("img"));
                    app.setModelid("12");
                    app.setApkid("wandou");
                    app.setPackName(item.getString("packageName"));
                    // An empty md5 is replaced with a fixed fallback value; otherwise the server's
                    // md5 is kept.
                    if (ValidationUtils.isEmptyValue(item.getString("md5"))) {
                        app.setMd5Wan("0096738ac3e24909aaa70f85c9b86542");
                    } else {
                        app.setMd5Wan(item.getString("md5"));
                    }
                    app.setApkid("wandou");
                    app.setPojie("0");
                    // Wraps the single URL as JSON array text, so a URL u becomes ["u"].
                    app.setDownUrl_arr("[\"" + item.getString("url") + "\"]");
                    try {
                        // The id is taken from after the last "bid=" up to the next "&". For
                        // "a=1&bid=77&c=2", lastIndexOf gives 4, substring(8) gives "77&c=2", and
                        // the result is "77". With no "&" after it, substring(0, -1) throws and
                        // the whole detailParam is stored instead.
                        String detailParm = item.getString("detailParam");
                        int index = detailParm.lastIndexOf("bid=");
                        String bid = detailParm.substring(index + 4);
                        app.setDetailParam(bid.substring(0, bid.indexOf("&")));
                    } catch (Exception e) {
                        app.setDetailParam(item.getString("detailParam"));
                    }
                    fetchedApps.add(app);
                }
                return fetchedApps;
            }
        }, adType, 20);
    }

    Random random = new Random();
    private List<AppInfo> fetchedApps = new ArrayList<AppInfo>();
    private List<AppInfo> adApps = new ArrayList<AppInfo>();
    /**
     * Stays 2 until initHeader draws a random value.
     */
    private int adType = 2;

    /**
     * Converts a byte count to whole megabytes by integer division. "15728640" becomes 15728640 /
     * 1024 / 1024 = 15, shown as "15M". Sizes under 1 MiB give "0M". Non-numeric text, or a value
     * beyond int range, throws and leaves the default "10M".
     */
    private String formatSize(String size) {
        int size_num = 1024;
        String sizeS = "10M";
        int size_int = 0;
        try {
            size_int = Integer.valueOf(size);
            size_int = size_int / size_num / size_num;
            sizeS = size_int + "M";
        } catch (Exception e) {

        }
        return sizeS;
    }

    private void showInstallDialog() {

        installView = LayoutInflater.from(this).inflate(R.layout.install_app_layout, null);
        ImageView close_iv = (ImageView) installView.findViewById(R.id.install_app_layout_close_iv);
        installGrid = (GridView) installView.findViewById(R.id.install_app_layout_gridview);
        TextView get_tv = (TextView) installView.findViewById(R.id.install_app_layout_get_tv);

        // The popup fills the screen and is focusable, so it takes touches and keys while shown.
        popupWindow = new PopupWindow(installView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.recommend_isntall_animation);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 0.7 while the popup is up. The dismiss listener restores it.
        lp.alpha = 0.7F;
        getWindow().setAttributes(lp);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int backgroundAlpha = 255;
                WindowManager.LayoutParams lp = MainActivity.this.getWindow().getAttributes();
                // Integer division 255 / 255 gives 1, so alpha returns to 1.0 and the dim is
                // undone.
                lp.alpha = (float) (backgroundAlpha / 255);
                MainActivity.this.getWindow().setAttributes(lp);
            }
        });

        close_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The "showfloat" flag is set only by the close button, not when the popup is
                // dismissed by an outside touch.
                PrefsUtils.putBoolean2("showfloat", true);
            }
        });
        get_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(MainActivity.this, PrizeActivity.class);
            }
        });

    }

    private void reportInstall(String packageName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("package", packageName);
        map.put("userid", PrefsUtils.getString("uid"));
        // The hashed IMEI plus Android ID is sent as-is here. login also passes it through
        // encodeString.
        map.put("imie", PackageUtil.hashString(DeviceUtils.getImei(getBaseContext()) + DeviceUtils.getAndroidId(getBaseContext())));
        map.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.post(AppConstants.activityDownLogPath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int error = json.getInt("error");
                    // A non-zero error only logs the server's msg. JSON failures are printed and
                    // network errors are ignored.
                    if (error != 0) {
                        String msg = json.getString("msg");
                        Log.e("===>", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 显示浮动奖励窗口
     */

    private void showFloatPrize() {
        View floatView = LayoutInflater.from(this).inflate(R.layout.float_prize_layout, null);
        ImageView closeIv = (ImageView) floatView.findViewById(R.id.float_prize_close_iv);
        ImageView contentIv = (ImageView) floatView.findViewById(R.id.float_prize_content_iv);
        prizeDialog = new Dialog(this, R.style.recommend_isntall_style);
        prizeDialog.setContentView(floatView);
        prizeDialog.setCancelable(true);
        WindowManager.LayoutParams params = prizeDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces them all with FLAG_NOT_FOCUSABLE, so the dialog window does not
        // take key input and keys go to the activity behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.x = 0;
        // With BOTTOM gravity, y is measured up from the bottom edge. On a 1920-pixel-high screen
        // the window sits 192 px above the bottom.
        params.y = VqsApp.getScreenHeight() / 10;
        Window window = prizeDialog.getWindow();
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        prizeDialog.show();
        closeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prizeDialog.dismiss();
            }
        });
        contentIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the "FloatDialog" analytics event and opens PrizeActivity. The floating
                // dialog stays open.
                MobclickAgent.onEvent(MainActivity.this, "FloatDialog");
                AppNavigator.startActivity(MainActivity.this, PrizeActivity.class);
            }
        });
    }

    /**
     * Dispatches on the action of the broadcasts registered in onCreate: message count to the
     * badge, a new avatar to the header, and a header red-point refresh after a download.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.msgTag)) {
                // A missing "msg" extra yields 0, which hides an existing badge.
                int msg = intent.getIntExtra("msg", 0);
                showBadge(msg);
            } else if (intent.getAction().equals(AppConstants.userIconTag)) {
                String bm = intent.getStringExtra("icon");
                LogUtil.info("mainactivity:", bm);
                headIconLayout.setUserIcon(bm);
            } else if (intent.getAction().equals(AppConstants.downAppTag)) {
                headIconLayout.updateRedPoint();
            } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (NetworkUtil.isWifiConnected(context)) {
                    if (!loggedIn) {
                    }
                }
            }

        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. getIntent keeps returning the intent that started the
        // activity, so the page jump repeats on every resume while that intent is current.
        handleIntent();
        super.onResume();
        MobclickAgent.onResume(this);
        headIconLayout.updateRedPoint();
        // 使用视频播放重力感应的时候
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered on each resume and unregistered in onPause, so only one registration is live
        // while the activity is in front.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    SensorManager sensorManager;
    JCVideoPlayer.b sensorListener;

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
        JCVideoPlayer.v();
        // Pairs with MobclickAgent.onResume, so session tracking sees each visible period.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy. The popup, the prize dialog and the
        // hint timer are released afterwards.
        ReceiverUtils.unregister(this, actionReceiver);
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (prizeDialog != null && prizeDialog.isShowing()) {
            prizeDialog.dismiss();
        }
        // Cancelling stops the Timer thread, which would otherwise keep posting hints to
        // searchHandler after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void handleIntent() {
        if (getIntent() != null && !ValidationUtils.isEmptyValue(getIntent().getStringExtra("FM"))) {
            // Page 3 is FindFragment in normal mode or PersonFragment in check mode, as the order
            // in initTabs sets.
            this.viewPager.setCurrentItem(3, false);
        }
        // A "change" intent opens the ranking page, on its companies tab (RankingFragment).
        if (getIntent() != null && "change".equals(getIntent().getAction())) {
            this.viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * Stays empty in this class and is sent as the "mobile" login field.
     */
    String mobile = "";

    private void login() {
        int isRoot = PackageUtil.isRooted() ? 1 : 0;
        Map<String, Object> map = new HashMap<String, Object>();
        // The IMEI and Android ID are hashed and then encoded. handleInviteStatus is given this
        // same value, recomputed below.
        map.put("imie", PackageUtil.encodeString(PackageUtil.hashString(DeviceUtils.getImei(this) + DeviceUtils.getAndroidId(this))));
        map.put("isRoot", isRoot);
        map.put("models", DeviceUtils.getBrand() + DeviceUtils.getModel());
        map.put("version", AppConstants.appVersion);
        map.put("mobile", mobile);
        HttpUtil.post(AppConstants.loginPath, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.info("login", result);
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(result);
                String error = object.getString("error");
                String amount = object.getString("amount");
                String point = object.getString("point");
                // error is compared as the string "0". Any other value, or a missing field, skips
                // all the storing below.
                if ("0".equals(error)) {
                    UserInfo userInfo = JSON.parseObject(object.getString("data"), UserInfo.class);
                    loggedIn = true;
                    PrefsUtils.putString2("uid", userInfo.getUserid());
                    PrefsUtils.putString2("crc", userInfo.getCrc());
                    PrefsUtils.putString2("un", userInfo.getNickname());
                    PrefsUtils.putString2("ua", userInfo.getAvatar());
                    PrefsUtils.putString2("bind", userInfo.getBind_token());
                    PrefsUtils.putString2("level", userInfo.getLevel());
                    // The token is written empty, so onCreate's token test picks login() again on
                    // the next launch unless the token is set elsewhere.
                    PrefsUtils.putString2("token", "");
                    PrefsUtils.putString2("mobile", "");
                    String SystemLockJianchi = userInfo.getSystem_lock_jianchi();
                    // Only a non-empty value overrides DownloadManager.defaultValue.
                    if (!ValidationUtils.isEmptyValue(SystemLockJianchi)) {
                        DownloadManager.defaultValue = SystemLockJianchi;
                    }
                    // The push alias and subscription both use the new user id under the "vqsuser"
                    // category.
                    MiPushClient.setAlias(MainActivity.this, userInfo.getUserid(), "vqsuser");
                    MiPushClient.subscribe(MainActivity.this, userInfo.getUserid(), "vqsuser");
                    PrefsUtils.setFlag("isLogin", true);
                    headIconLayout.setUserIcon(userInfo.getAvatar());
                    // The coin toast and the "isFirstC" flag happen only when amount is non-empty
                    // and not "0".
                    if (!"0".equals(amount) && ValidationUtils.isNotEmptyValue(amount)) {
                        ToastUtils.showToast(MainActivity.this, "首次登陆金币+" + amount);
                        PrefsUtils.putBoolean2("isFirstC", true);
                    }
                    // The "isFirstrun" flag makes the invite-status request once per preference
                    // lifetime, on the first successful login.
                    if (!PrefsUtils.getBoolean("isFirstrun")) {
                        PrefsUtils.putBoolean2("isFirstrun", true);
                        handleInviteStatus(userInfo.getUserid(), PackageUtil.encodeString(PackageUtil.hashString(
                                DeviceUtils.getImei(MainActivity.this) + DeviceUtils.getAndroidId(MainActivity.this))));
                    }

                    // The unread state is asked for last, with the freshly stored user id.
                    loadMessageStatus(userInfo.getUserid());

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // fragment列表
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Names and fragments are added in matching order. Their indices are the page numbers that
     * handleIntent and onPageSelected test.
     */
    private List<String> tabNames = new ArrayList<String>();
    private MyFragmentPagerAdapter pagerAdapter;

    public void initTabs() {
        tabLayout = (HeadTabLayout) findViewById(R.id.main_head_tablayout);
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        headIconLayout = (HomeManagerHeadIconLayout) findViewById(R.id.head_search_layout);
        headLayout = (LinearLayout) findViewById(R.id.main_head_layout);
        // A limit of 5 keeps every page alive in both modes (4 or 5 pages), so swiping never
        // destroys a fragment.
        viewPager.setOffscreenPageLimit(5);
        // Check mode builds 4 pages and leaves the header as laid out. Normal mode builds 5 pages
        // and makes the header visible.
        if (PrefsUtils.getBoolean("check")) {
            tabNames = Arrays.asList(getResources().getStringArray(R.array.main_tab_check_names));
            fragments.add(new SmzdwFragment());
            fragments.add(new H5fragment());
            fragments.add(new VideoFragment());
            fragments.add(new PersonFragment());
        } else {
            tabNames = Arrays.asList(getResources().getStringArray(R.array.main_tab_names));
            headLayout.setVisibility(View.VISIBLE);
            fragments.add(new SelectFragment());
            fragments.add(new RankingFragment());
            fragments.add(new CategoryFragment());
            fragments.add(new FindFragment());
            fragments.add(new ManagerFragment());
        }
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabNames);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageSelected(int position) {
                // Outside check mode the header is made visible on every page change, because page
                // 4 hides it.
                if (!PrefsUtils.getBoolean("check")) {
                    headIconLayout.setVisibility(View.VISIBLE);
                    headLayout.setVisibility(View.VISIBLE);
                }
                // Page 0 takes the translucent header style unless SelectFragment.isHeaderColored
                // is set, in which case it falls through to the blue style.
                if (position == 0 && !SelectFragment.isHeaderColored) {
                    headIconLayout.setBackgroundColor(Color.TRANSPARENT);
                    headLayout.setBackgroundColor(Color.parseColor("#4dffffff"));
                    ListViewUtil.setDrawable(MainActivity.this, headIconLayout.getLayout(), R.drawable.head_search_tv_bg);
                    headIconLayout.getSearchTextTV().setTextColor(Color.parseColor("#999999"));
                    ListViewUtil.setDrawable(MainActivity.this, headIconLayout.getSearchTextTV(), R.drawable.sousuo);
                } else if (position == 4) {
                    headIconLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                } else {
                    headIconLayout.setBackgroundColor(Color.parseColor("#53a8fe"));
                    ListViewUtil.setDrawable(MainActivity.this, headIconLayout.getLayout(), R.drawable.head_search_tv_bg1);
                    headIconLayout.getSearchTextTV().setTextColor(Color.parseColor("#80ffffff"));
                    ListViewUtil.setDrawable(MainActivity.this, headIconLayout.getSearchTextTV(), R.drawable.search_white);
                    headLayout.setBackgroundColor(Color.parseColor("#53a8fe"));
                }
                JCVideoPlayer.v();

            }
        });

        headIconLayout.getLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Picks the hint last sent. pageIndex 0 or 1 gives 0, and 3 gives 2. If hints
                    // are not loaded yet, the exception is printed and the click does nothing.
                    int idx = pageIndex - 1 > 0 ? pageIndex - 1 : 0;
                    String name = searchHints[idx];
                    Bundle bundle = new Bundle();
                    bundle.putString("searchHintName", name);
                    AppNavigator.startActivityWithBundle(MainActivity.this, SearchActivity2.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewPager.setCurrentItem(0);

    }

    //热门搜索关键词
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 with a non-empty obj updates the text. The hint is quoted after the
            // hot-search label.
            if (1 == msg.what && !ValidationUtils.isEmptyValue(msg.obj)) {
                if (ValidationUtils.isNotEmptyValue(headIconLayout.getSearchTextTV())) {
                    headIconLayout.getSearchTextTV().setText("热门搜索  \"" + msg.obj + "\"");
                }
            }
        }
    };
    /**
     * 加载热搜关键词列表
     */
    public void loadSearchHints() {
        HttpUtil.get(AppConstants.searchKeywordsPath, null, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // split takes a regex, so the pipe is escaped to split on a literal "|". For
                // example, "a|b|c" gives three hints.
                MainActivity.this.serverNames = result.split("\\|");
                // Rotation starts only after a successful response. On failure, searchHints stays
                // null and the header text is left unchanged.
                startSearchRotation(MainActivity.this.serverNames);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    public void startSearchRotation(String[] hints) {
        searchHints = hints;
        // Each call creates a new Timer and stores it in the field. onDestroy cancels only the one
        // stored last.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The wrap check comes before the read. With 3 hints the sends go 0, 1, 2, 0, and
                // pageIndex never indexes past the end.
                if (pageIndex >= hints.length) {
                    pageIndex = 0;
                }
                HandlerUtils.sendMessage(searchHandler, 1, hints[pageIndex]);
                pageIndex++;
            }
        };
        // The first hint is sent at once, then a new one every 6000 ms.
        timer.schedule(task, 0, 6000);
    }

    private void loadMessageStatus(String userid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        HttpUtil.get(AppConstants.myNewsMessagePath, params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String data) {
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(data);
                int error = object.getIntValue("error");
                // Nothing changes unless error is 0.
                if (error == 0) {
                    int messageCount = object.getIntValue("messageCount");
                    // fastjson's getIntValue gives 0 for a missing count, so "havemsg" is true
                    // only for a positive messageCount.
                    if (messageCount > 0) {
                        PrefsUtils.putBoolean2("havemsg", true);
                    } else {
                        PrefsUtils.putBoolean2("havemsg", false);
                    }
                    headIconLayout.updateNewsRedPoint();
                }
            }
        });
    }

    /**
     * The first call creates the badge and sets its count. Later calls hide it when the count is 0
     * and otherwise show it with the new number.
     */
    private void showBadge(int count) {
        // The badge is attached to bottomTab on first use.
        if (badgeView == null) {
            badgeView = new BadgeView(this);
            badgeView.setTargetView(bottomTab);
            badgeView.setBadgeMargin(0, 3, 18, 0);
            badgeView.setBackgroundResource(R.drawable.msg_point_bg);
            badgeView.setBadgeCount(count);
        } else {
            if (count == 0) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeCount(count);
            }
        }
    }

    /**
     * 隐藏或显示head icon
     *
     * @param titleId
     */

    @Override
    public void setTitle(int titleId) {
        // Overrides setTitle(int) without calling super, so no title text is set. 0 hides the
        // header icons, 1 shows them, and other values do nothing.
        switch (titleId) {
            case 0:
                ViewUtil.setVisibility(View.GONE, headIconLayout);
                break;
            case 1:
                ViewUtil.setVisibility(View.VISIBLE, headIconLayout);
                break;
            default:
                break;
        }

    }

    private void initExitDialog() {
        exitDialog = DialogUtils.createWebDialog(this, "1");
    }

    private void showExitDialog() {
        // Shows the dialog only when it is not already showing, so repeated calls do not stack it.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When JCVideoPlayer.p() is true, the key is reported unhandled and super is not called.
        if (JCVideoPlayer.p()) {
            return false;
        } else {
            // The back key is consumed after DialogUtils.createWebDialog, so the default back
            // handling never finishes the activity. Other keys go to super.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                DialogUtils.createWebDialog(this, "1");
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI, so share or sign-in flows started from this activity
        // receive it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    private void handleInviteStatus(final String userid, final String device) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", userid);
        map.put("device", device);

        HttpUtil.post(AppConstants.showInvitePath, map, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.info("=====>", result + "she:" + device);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("error") == 0) {
                        // kf is always "0" when passed to createDesDialog.
                        String kf = "0";
                        int showinvite = object.getInt("show_invite");
                        String weixin = object.getString("weixin");
                        String channelId = StatisticsReporter.getChannel();
                        // The "kfwx" value is stored for every status, before the switch.
                        PrefsUtils.putString2("kfwx", weixin);
                        switch (showinvite) {
                            case -1:// 不是新人
                                PrefsUtils.putBoolean2("isover", true);
                                break;
                            case 0:// 有写邀请码的新人
                                PrefsUtils.putBoolean2("iswrite", true);
                                DialogUtils.createDesDialog(MainActivity.this, kf);
                                break;
                            case 1:// 新人
                                PrefsUtils.putBoolean2("isnewuser", true);
                                // The "guanwang2" channel gets the invite dialog; all other
                                // channels get the profit dialog.
                                if ("guanwang2".equals(channelId)) {
                                    DialogUtils.createInviteDialog(MainActivity.this, "main");
                                } else {
                                    DialogUtils.createProfitOpenDialog(MainActivity.this);
                                }
                                break;
                            case 2:// 老用户
                                PrefsUtils.putBoolean2("isolduser", true);
                                DialogUtils.createDesDialog(MainActivity.this, kf);
                                break;
                            // Other status values only leave "kfwx" stored.
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

}
