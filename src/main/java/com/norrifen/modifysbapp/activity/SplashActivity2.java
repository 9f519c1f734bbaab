/*
 * Shows a splash screen for about a second while it starts several background loads, then opens
 * ActivityModify. onCreate refreshes the stored location only when it is more than a day old, and
 * fetches server config and the ad platform choice, which picks a WDJmanager or BaiduAppApi app
 * list for SelectFragment.cachedBannerList. The handler runs the countdown, and the jumped flag
 * stops it from starting the next screen a second time once onActivityResult has done so. Results
 * are shared with other screens through PrefsUtils keys and static fields.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.b_2;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.location.LocationHelper;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.fragment.home.SelectFragment;
import com.norrifen.modifysbapp.modify.ActivityModify;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity2 extends Activity {
    LocationHelper locationManager;
    private boolean showBaidu = PrefsUtils.getBooleanDefaultTrue("showBaidu");
    /**
     * Number of 500 ms ticks left before the jump: 2 gives about 1000 ms.
     */
    private int countdown = 2;
    /**
     * Set once onActivityResult has already opened the next screen, so the countdown will not open
     * it again.
     */
    private Boolean jumped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash2);
        // Only a stale location starts the listener; otherwise the city saved earlier under "city"
        // goes to BaiduAppApi at once.
        if (isLocationExpired()) {
            // locationManager stays null on the non-expired path, which is what onStop checks
            // before unregistering.
            locationManager = ((VqsApp) getApplication()).cacheManager;
            locationManager.registerListener(locationListener);
            locationManager.setLocationOption(locationManager.createDefaultOption());
            locationManager.start();
        } else {
            BaiduAppApi.getInstance().setCity(PrefsUtils.getString("city"));
        }
        loadConfig();
        PackageUtil.init();
        loadPlatform();
        // Starts the countdown; the network calls above run on their own and need not finish
        // before the jump.
        handler.sendEmptyMessage(0);
    }



    // Counts down in 500 ms steps, then opens the main screen unless it was already opened
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countdown == 0) {
                    // Sent with no delay, so the jump follows the tick that reached zero.
                    handler.sendEmptyMessage(1);
                } else {
                    // Trace from 2: tick 2→1 and wait 500 ms, tick 1→0 and wait 500 ms, then 0
                    // sends message 1.
                    countdown--;
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            } else if (msg.what == 1) {
                if (!jumped){
                    // Clears any pending ticks so no later message runs after the activity has
                    // moved on.
                    handler.removeCallbacksAndMessages(null);
                    startModifyActivity();
                }
            }
        }
    };

    private void startModifyActivity() {
        Intent intent = new Intent(this, ActivityModify.class);
        // FLAG_ACTIVITY_NEW_TASK is set, and finish() then removes the splash from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before starting so a later message 1 from the countdown does nothing.
        jumped = true;
        startModifyActivity();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        try {
            // Both checks are needed because the listener is registered only when the location had
            // expired in onCreate.
            if (locationManager != null && locationListener != null) {
                locationManager.unregisterListener(locationListener);
                locationManager.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home fall through to return true, which consumes them; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private boolean isLocationExpired() {
        Long lasttime = PrefsUtils.getLong("locationtime");
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, so the location is refreshed once it is more than
        // 24 hours old.
        if (System.currentTimeMillis() - lasttime > 1000 * 60 * 60 * 24) {
            return true;
        } else {
            return false;
        }
    }

    private b_2 locationListener = new b_2() {

        @Override
        public void a(BDLocation location) {
            // A result is stored only when it is non-null and t() is not 167; the time is saved
            // first, then D() is saved under "city" and passed to BaiduAppApi.
            if (location != null && location.t() != 167) {
                PrefsUtils.putLong2("locationtime", System.currentTimeMillis());
                PrefsUtils.putString2("city", location.D());
                BaiduAppApi.getInstance().setCity(location.D());
            }
        }

        @Override
        public void a(String s, int i) {

        }
    };

    private void loadPlatform() {
        final Map<String, Object> params = new HashMap<>();
        // Sends the last platform code that a successful load saved.
        params.put("last", PrefsUtils.getString("platform"));

        HttpUtil.request(AppConstants.platformPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject resultObject = JSON.parseObject(result);
                int error = resultObject.getIntValue("error");
                // Only error 0 is acted on; platform "1" loads the WDJmanager list, "3" the
                // BaiduAppApi list, and "2" or any other value loads nothing.
                if (error == 0) {
                    String inter = resultObject.getString("inter");
                    String platform = resultObject.getString("platform");
                    if ("1".equals(platform)) {
                        loadWdjAds();
                    } else if ("2".equals(platform)) {
                    } else if ("3".equals(platform)) {
                        loadBaiduApps();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    private void loadWdjAds() {
        WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The platform code is saved as soon as a response arrives, even if the array
                    // turns out to be empty.
                    PrefsUtils.putString2("platform", "1");
                    JSONArray resultJA = new JSONArray(result);
                    // An empty array keeps whatever list was cached before.
                    if (resultJA.length() == 0) return;
                    List<AppInfo3> list = parseWdjApps(resultJA);
                    // Replaced only when parsing of every item succeeds; a JSONException from any
                    // item is caught below and leaves the old list.
                    SelectFragment.cachedBannerList = list;
                    ListViewUtil.saveAppList(SelectFragment.cachedBannerList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each listed key is required, so one missing key ends the whole parse; only
            // detailParam may fail on its own.
            private List<AppInfo3> parseWdjApps(JSONArray resultJA) throws JSONException {
                List<AppInfo3> list = new ArrayList<>();
                for (int j = 0; j < resultJA.length(); j++) {
                    org.json.JSONObject item = new org.json.JSONObject(resultJA.getString(j));
                    AppInfo3 app2 = new AppInfo3();
                    app2.setIcon(item.getString("icon"));
                    app2.setThumb(item.getString("icon"));

                    String url = item.getString("url");
                    app2.setDownUrl(url);
                    app2.setDownSize(item.getString("downloadCount"));

                    app2.setShowFileSize(formatFileSize(item.getString("FileSize")));
                    app2.setTitle(item.getString("title"));
                    app2.setAppID(item.getString("id"));
                    app2.setIntro(item.getString("description"));
                    app2.setBriefContent(item.getString("description"));
                    app2.setImg(item.getString("img"));
                    app2.setApkid("wandou");
                    app2.setPackName(item.getString("packageName"));
                    app2.setMd5Wan(item.getString("md5"));
                    app2.setMd5(item.getString("md5"));
                    app2.setModelid("12");
                    app2.setApkid("wandou");
                    app2.setPojie("0");
                    // Wraps the single URL as a one-element JSON array string, for example ["u"]
                    // from u.
                    app2.setDownUrl_arr("[\"" + url + "\"]");
                    app2.setRelation_type("1");
                    try {
                        String detailParam = item.getString("detailParam");
                        // Takes the text after the last "bid=" up to the first "&":
                        // "a?bid=123&c=1" gives "123". With no "&" after it, the substring throws,
                        // the error is caught and detailParam stays unset.
                        String aid = detailParam.substring(detailParam.lastIndexOf("bid=") + 4);
                        String conid = aid.substring(0, aid.indexOf("&"));
                        app2.setDetailParam(conid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    list.add(app2);
                }
                return list;
            }

            @Override
            public void onFailure(String error) {

            }
        }, 2, 10);

    }

    /**
     * Converts a byte count to whole megabytes by integer division: "15728640" gives "15M" and
     * "1048575" gives "0M".
     */
    private String formatFileSize(String fileSize) {
        String defaultSize = "10M";
        try {
            // A null, non-numeric or out-of-int-range value makes Integer.valueOf throw, which
            // keeps the "10M" default.
            defaultSize = (Integer.valueOf(fileSize) / 1024 / 1024) + "M";
        } catch (Exception e) {
        }
        return defaultSize;
    }

    private void loadBaiduApps() {
        BaiduAppApi.getInstance().fetchBoardDetail("5", new BaiduCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject resultObject = JSON.parseObject(data);
                int error = resultObject.getIntValue("statuscode");
                // statuscode 0 is the only success case; the list is nested as result → apps, and
                // it is cached but not saved through ListViewUtil as the WDJmanager path does.
                if (error == 0) {
                    PrefsUtils.putString2("platform", "3");
                    String apps = resultObject.getString("result");
                    String appstr = JSON.parseObject(apps).getString("apps");
                    SelectFragment.cachedBannerList = parseBaiduApps(appstr);
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }, 0);
    }

    public List<AppInfo3> parseBaiduApps(String json) {
        // Declared outside the try, so a JSONException partway through still returns the items
        // parsed before it.
        List<AppInfo3> list = new ArrayList<AppInfo3>();
        JSONArray resultJA;
        try {
            resultJA = new JSONArray(json);

            for (int j = 0; j < resultJA.length(); j++) {
                org.json.JSONObject item = (org.json.JSONObject) resultJA.get(j);
                AppInfo3 app2 = new AppInfo3();
                app2.setTitle(item.getString("sname"));
                app2.setAppID(item.getString("docid"));
                app2.setShowFileSize(formatFileSize(item.getString("size")));
                app2.setDownUrl(item.getString("download_url"));
                app2.setIcon(item.getString("icon_source"));
                app2.setThumb(item.getString("icon_source"));
                app2.setPackName(item.getString("package"));
                app2.setBriefContent(item.getString("brief"));
                app2.setVersion(item.getString("versioncode"));
                app2.setIntro(item.getString("changelog"));
                app2.setDownSize(item.getString("all_download_pid"));
                app2.setImg(item.getString("screenshot"));
                app2.setModelid("12");
                app2.setApkid(item.getString("packageid"));
                app2.setIsBaiduApp("y");
                // dl_callback is optional; absent or JSON null leaves it unset, while every other
                // key is required.
                if (!item.isNull("dl_callback"))
                    app2.setDl_callback(item.getString("dl_callback"));
                app2.setDownUrl_arr("[\"" + item.getString("download_url") + "\"]");
                list.add(app2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void loadConfig() {
        RequestParams httpParams = new RequestParams(AppConstants.apiHost + AppConstants.systemInfoPath);
        x.http().get(httpParams, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // All top-level keys are read before anything is stored, so a missing key
                    // stores nothing and only sets "check" to false in the catch.
                    org.json.JSONObject json = new org.json.JSONObject(result);
                    String gameopenrunads = json.getString("game_open_run_ads");
                    String searchPosition = json.getString("search_position");
                    String yuleUrl = json.getString("yule_url");
                    String baiduDocid = json.getString("down_baidu_docid");
                    String relationtype = json.getString("down_relation_open");
                    String check = json.getString("shenghe");
                    VqsApp.names = JSON.parseArray(json.getString("search_blacklist"), String.class);

                    PrefsUtils.putString2("yule_url", yuleUrl);

                    // Each flag is true only for the exact string "1"; any other value stores
                    // false.
                    if (gameopenrunads.equals("1")) {
                        PrefsUtils.putBoolean2("adopen", true);
                    } else {
                        PrefsUtils.putBoolean2("adopen", false);
                    }
                    if ("1".equals(baiduDocid)) {
                        PrefsUtils.putBoolean2("useBaidu", true);
                    } else {
                        PrefsUtils.putBoolean2("useBaidu", false);
                    }
                    if ("1".equals(relationtype)) {
                        PrefsUtils.putBoolean2("content_open", true);
                    } else {
                        PrefsUtils.putBoolean2("content_open", false);
                    }
                    if ("1".equals(check)) {
                        PrefsUtils.putBoolean2("check", true);
                    } else {
                        PrefsUtils.putBoolean2("check", false);
                    }

                    // search_position is parsed after the flags are stored, so a bad value here
                    // keeps those flags but still sets "check" to false.
                    org.json.JSONObject searchPositionJson = new org.json.JSONObject(searchPosition);
                    String first = searchPositionJson.getString("first");
                    String second = searchPositionJson.getString("second");
                    String third = searchPositionJson.getString("third");

                    PrefsUtils.putString2("first", first);
                    PrefsUtils.putString2("second", second);
                    PrefsUtils.putString2("third", third);

                } catch (Exception e) {
                    e.printStackTrace();
                    PrefsUtils.putBoolean2("check", false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request also sets "check" to false, so the caller never keeps an old
                // true value after an error.
                PrefsUtils.putBoolean2("check", false);
            }
        });
    }

}
