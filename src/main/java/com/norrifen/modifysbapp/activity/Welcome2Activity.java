/*
 * Runs a splash screen that shows an ad image under a three-second countdown, then opens
 * ActivityModify and finishes. The ad is picked at random from the JSON stored under "openad",
 * skipping the app id saved by the last ad click. requestPlatform overwrites that stored JSON with
 * the raw server reply, which only the next launch reads. It then fetches a list from one of two
 * ad SDKs into SelectFragment.cachedBannerList. Taps, the countdown and results from launched
 * screens all end in openNextScreen; the clicked flag stops the countdown from leaving while an
 * ad's screen is open.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.DownloadCallbackAdapter;
import com.norrifen.download.DownloadService;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.fragment.home.SelectFragment;
import com.norrifen.modifysbapp.modify.ActivityModify;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.activity.MyWebViewActivity;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.x;

/**
 * 开屏广告
 */

public class Welcome2Activity extends FragmentActivity implements View.OnClickListener {

    private TextView skipText;
    private AppInfo adInfo = null;
    /**
     * Set by any tap and by onActivityResult; once true, the countdown's final message no longer
     * leaves the screen.
     */
    private Boolean clicked = false;
    /**
     * Seconds shown on the skip label; the handler counts it down to 0.
     */
    private int countdown = 3;
    /**
     * Field-initialised on the main thread, so its messages run on the main looper after the
     * current callback returns. Message 0 is one countdown tick; message 1 means time is up.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                skipText.setText(countdown + "s 跳过");
                // Starting at 3, the label reads 3s, 2s, 1s and 0s a second apart; the tick that
                // shows 0s sends message 1 at once, about three seconds after the first tick.
                if (countdown == 0) {
                    countdownHandler.sendEmptyMessage(1);
                } else {
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else if (msg.what == 1) {
                if (!clicked) {
                    openNextScreen();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            setContentView(R.layout.welcome_activity);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
        PackageUtil.init();
        requestPlatform();
        PrefsUtils.getBoolean("isWelcomeShow");
        // Posted before skipText is assigned below; it is safe because the message is handled only
        // after onCreate returns.
        countdownHandler.sendEmptyMessage(0);
        try {
            // Any failure while reading, parsing or picking (missing key, null value, list emptied
            // by the filter) is caught, and adInfo stays null.
            String ad = PrefsUtils.getString("openad");
            String data = JSONObject.parseObject(ad).getString("data");
            List<AppInfo> appInfos = JSONArray.parseArray(data, AppInfo.class);
            // i-- re-checks the index after a removal shifts the list left: for [A, B, C] with B
            // stored as clicked, i=1 removes B and the next pass checks C at index 1.
            for (int i = 0; i < appInfos.size(); i++) {
                if (appInfos.get(i).getAppID().equals(PrefsUtils.getString("clickAppid"))) {
                    appInfos.remove(i--);
                }
            }
            // Math.random() is in [0, 1), so the index lies in 0..size-1; size 3 with 0.7 gives 2.
            // An empty list gives 0, and get throws into the catch.
            int rand = (int) (Math.random() * appInfos.size());
            adInfo = appInfos.get(rand);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout adLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.open_ad_rl);
        ImageView appLogo = (ImageView) ViewUtil.findActivityView(this, R.id.open_ad_logo);
        ImageView openAdImage = (ImageView) ViewUtil.findActivityView(this, R.id.welcome_backgroup_iv);
        skipText = (TextView) ViewUtil.findActivityView(this, R.id.open_ad_canel);

        adLayout.setVisibility(View.VISIBLE);
        skipText.setOnClickListener(this);
        appLogo.setOnClickListener(this);
        openAdImage.setOnClickListener(this);

        // With no ad picked, no image is loaded into openAdImage.
        if (!ValidationUtils.isEmptyValue(adInfo)) {
            String appImg = adInfo.getThumb();

            Glide.with(x.app()).load(appImg).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(openAdImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so openNextScreen cannot run after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Maps the incoming "position" extra to a "type" extra: "e" gives 1, any other non-null value
     * gives 2, and an absent value adds no type.
     */
    private void openNextScreen() {
        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent();
        // Needed because the launch goes through the base context rather than the activity itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        if (extras != null) {
            String position = extras.getString("position");
            if (position != null) {
                if ("e".equals(position)) {
                    bundle.putInt("type", 1);
                } else {
                    bundle.putInt("type", 2);
                }
            }
        }
        startActivityWithExtras(getBaseContext(), intent, ActivityModify.class, bundle);
        finish();
    }

    public static void startActivityWithExtras(Context context,
                                               Intent intent, Class<?> clazz, Bundle extras) {
        intent.setClass(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Every tap sets clicked first. The skip label and logo leave at once; the ad image defers to
     * handleAdClick.
     */
    @Override
    public void onClick(View v) {
        clicked = true;
        switch (v.getId()) {
            case R.id.open_ad_canel:
                openNextScreen();
                break;
            case R.id.open_ad_logo:
                openNextScreen();
                break;
            case R.id.welcome_backgroup_iv:
                // With no ad loaded, clicked goes back to false, so the countdown still leaves the
                // screen.
                clicked = adInfo != null;
                handleAdClick(adInfo, this);
                break;
            default:
                break;
        }
    }

    /**
     * Any screen launched from handleAdClick or openAppDetail comes back here, and the splash then
     * moves on regardless of the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        clicked = true;
        openNextScreen();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes an ad tap by its string flags. An empty or "0" Is_down uses Islink: empty or "0"
     * opens the app detail page, and any other value opens the web view with the ad's url. Any
     * other Is_down value shows a toast, starts a download and leaves the splash. A null appInfo
     * does nothing.
     */
    public void handleAdClick(AppInfo appInfo, Context context) {
        if (appInfo != null) {
            // Saved so the next launch leaves this ad out of the random pick.
            PrefsUtils.putString("clickAppid", appInfo.getAppID());
            if (ValidationUtils.isEmptyValue(appInfo.getIs_down())) {
                if (ValidationUtils.isEmptyValue(appInfo.getIslink())) {
                    openAppDetail(appInfo, context);
                } else {
                    if ("0".equals(appInfo.getIslink())) {
                        openAppDetail(appInfo, context);
                    } else {
                        Intent intent = new Intent(context, MyWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", appInfo.getUrl());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }
            } else {
                if ("0".equals(appInfo.getIs_down())) {
                    if (ValidationUtils.isEmptyValue(appInfo.getIslink())) {
                        openAppDetail(appInfo, context);
                    } else {
                        if ("0".equals(appInfo.getIslink())) {
                            openAppDetail(appInfo, context);
                        } else {
                            Intent intent = new Intent(context, MyWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", appInfo.getUrl());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    }
                } else {
                    // The download path does not wait for a result; it moves straight on to the
                    // next screen.
                    ToastUtils.showToast(context, appInfo.getTitle() + "正在下载");
                    DownloadService.getInstance().startDownload(appInfo, new DownloadCallbackAdapter());
                    openNextScreen();
                }
            }
        }
    }

    /**
     * Opened for a result, so returning triggers onActivityResult and the splash moves on.
     */
    public void openAppDetail(AppInfo appInfo, Context context) {
        Intent intent = new Intent(context, AppContentPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("appId", appInfo.getAppID());
        bundle.putString("packageName", appInfo.getPackName());
        bundle.putString("other", "4");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Sends the last stored platform value as "last".
     */
    private void requestPlatform() {
        Map<String, Object> params = new HashMap<>();
        params.put("last", PrefsUtils.getString("platform"));
        HttpUtil.request(AppConstants.platformPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("plat", result);
                // Stored before the error check, so onCreate on the next launch parses this exact
                // reply.
                PrefsUtils.putString("openad", result);
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                // Platform "1" loads the first SDK's list and "3" loads the second; because the
                // "2" test can't matter when the value is "3", every other value, like a non-zero
                // error, loads nothing.
                if (error == 0) {
                    jsonObject.getString("inter");
                    String platform = jsonObject.getString("platform");
                    if ("1".equals(platform)) {
                        loadWanDouAds();
                    } else if (!"2".equals(platform) && "3".equals(platform)) {
                        loadBaiduAds();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });

    }

    /**
     * The arguments 2 and 10 are passed through as given.
     */
    private void loadWanDouAds() {
        WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Recorded before parsing, so it is kept even when the reply is empty or fails
                    // to parse.
                    PrefsUtils.putString("platform", "1");
                    org.json.JSONArray array = new org.json.JSONArray(result);
                    // An empty array returns early and leaves the cached list and saved list as
                    // they were.
                    if (0 == array.length()) {
                        return;
                    }
                    SelectFragment.cachedBannerList = parseWanDouList(array);
                    ListViewUtil.saveAppList(SelectFragment.cachedBannerList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each array element is read as a string and re-parsed as an object. A missing
            // required key makes getString throw, which ends the whole parse and reaches
            // onSuccess's catch, so nothing is cached.
            private List<AppInfo3> parseWanDouList(org.json.JSONArray array) throws JSONException {
                List<AppInfo3> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject object = new org.json.JSONObject(array.getString(i));
                    AppInfo3 infoBean = new AppInfo3();

                    infoBean.setIcon(object.getString("icon"));
                    infoBean.setThumb(object.getString("icon"));
                    infoBean.setDownUrl(object.getString("url"));
                    infoBean.setDownSize(object.getString("downloadCount"));
                    infoBean.setShowFileSize(formatSize(object.getString("FileSize")));
                    infoBean.setTitle(object.getString("title"));
                    infoBean.setAppID(object.getString("id"));
                    infoBean.setIntro(object.getString("description"));
                    infoBean.setBriefContent(object.getString("description"));
                    infoBean.setImg(object.getString("img"));
                    infoBean.setApkid("wandou");

                    infoBean.setPackName(object.getString("packageName"));

                    infoBean.setMd5Wan(object.getString("md5"));

                    infoBean.setModelid("12");
                    infoBean.setApkid("wandou");

                    infoBean.setPojie("0");
                    // Wraps the single download url in a one-element JSON array string.
                    infoBean.setDownUrl_arr("[\"" + object.getString("url")
                            + "\"]");

                    infoBean.setRelation_type("1");
                    try {
                        // Keeps the text after the last "bid=" up to the next "&": "x?bid=77&k=1"
                        // gives "77". A missing key or no "&" throws, and the item is kept without
                        // a detail param.
                        String detailParam = object.getString("detailParam");
                        detailParam = detailParam.substring(detailParam.lastIndexOf("bid=") + 4);
                        detailParam = detailParam.substring(0, detailParam.indexOf("&"));
                        infoBean.setDetailParam(detailParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    list.add(infoBean);
                }
                return list;
            }

        }, 2, 10);
    }

    /**
     * Converts a byte count string to whole megabytes, falling back to "10M" when it isn't a valid
     * int.
     */
    private String formatSize(String sizeString) {
        String size = "10M";
        try {
            int sizeInt = Integer.valueOf(sizeString);
            // Integer division truncates: 5500000 / 1024 / 1024 gives "5M", and anything under
            // 1048576 gives "0M". Values above Integer.MAX_VALUE fail parsing and keep "10M".
            size = (sizeInt / 1024 / 1024) + "M";
        } catch (Exception e) {

        }
        return size;
    }


    /**
     * Pager adapter over the list passed in; it keeps that same list, so its page count follows
     * later changes to it.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm,
                                   ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 加载百度广告
     */
    private void loadBaiduAds() {
        // The arguments "5" and 0 are passed through as given; a failure leaves the cached list
        // unchanged.
        BaiduAppApi.getInstance().fetchBoardDetail("5", new BaiduCallback() {

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int statuscode = jsonObject.getIntValue("statuscode");
                // Only statuscode 0 stores platform "3" and replaces the cached list.
                if (statuscode == 0) {
                    PrefsUtils.putString("platform", "3");
                    String resultObj = jsonObject.getString("result");
                    String apps = JSON.parseObject(resultObj).getString("apps");
                    SelectFragment.cachedBannerList = parseBaiduApps(apps);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        }, 0);
    }

    /**
     * Builds AppInfo3 items from the "apps" array. A JSONException, such as a missing required
     * key, stops the loop and returns the items built so far.
     */
    public List<AppInfo3> parseBaiduApps(String jsonStr) {
        List<AppInfo3> appListInfoList = new ArrayList<>();
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray.get(i);
                AppInfo3 appListInfo = new AppInfo3();
                appListInfo.setTitle(jsonObject.getString("sname"));
                appListInfo.setAppID(jsonObject.getString("docid"));
                String fileSize = formatSize(jsonObject.getString("size"));
                appListInfo.setShowFileSize(fileSize);
                appListInfo.setDownUrl(jsonObject.getString("download_url"));
                appListInfo.setIcon(jsonObject.getString("icon_source"));
                appListInfo.setThumb(jsonObject.getString("icon_source"));
                appListInfo.setPackName(jsonObject.getString("package"));
                appListInfo.setBriefContent(jsonObject.getString("brief"));
                appListInfo.setVersion(jsonObject.getString("versioncode"));
                appListInfo.setIntro(jsonObject.getString("changelog"));
                appListInfo.setDownSize(jsonObject.getString("all_download_pid"));
                appListInfo.setImg(jsonObject.getString("screenshot"));
                appListInfo.setModelid("12");
                appListInfo.setApkid(jsonObject.getString("packageid"));
                appListInfo.setIsBaiduApp("y");
                appListInfo.setMd5(jsonObject.getString("md5"));
                // "dl_callback" is optional; when absent or null the field stays unset.
                if (!jsonObject.isNull("dl_callback")) {
                    appListInfo.setDl_callback(jsonObject.getString("dl_callback"));
                }
                appListInfo.setDownUrl_arr("[\"" + jsonObject.getString("download_url") + "\"]");
                appListInfoList.add(appListInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appListInfoList;
    }
}
