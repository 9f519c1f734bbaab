/*
 * Shows the download tasks from DownloadManager in a list, with a footer holding horizontally
 * scrolling recommended apps and an optional Tencent SDK app row. onCreate binds the views, fills
 * the list and starts two independent loads: loadPlatform, and loadAppList when the SDK data
 * getter exists. The platform response picks the recommendation source: "1" goes to
 * loadTencentApps, anything else to loadRecommendAds, which itself falls back to loadTencentApps
 * when the ad request fails. Both recommendation paths read downloadTasks when their callback runs
 * to drop apps already being downloaded, and refreshDownloads re-reads the download list after a
 * recommendation is dismissed.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.DownloadManagerAdapter;
import com.norrifen.modifysbapp.adapter.HorizontalAppAdapter;
import com.norrifen.modifysbapp.adapter.RRecommendItemThreeAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.tencent.assistant.supersdk.APISDK;
import com.tencent.assistant.supersdk.DataCallback;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AppDownManagerActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener {
    RRecommendItemThreeAdapter recommendAdapter;
    private View footerView;
    private ListView downListView;
    private DownloadManagerAdapter downAdapter;
    private LoadDataErrorLayout loadErrorLayout;
    private LinearLayout tencentLayout;
    private CommentListLayout tencentListLayout;
    private RecyclerView recommendRecyclerView;
    /**
     * Starts empty and is handed to downAdapter in onCreate; loadTencentApps later replaces the
     * field with a newly parsed list.
     */
    private List<AppInfo> recommendApps = new ArrayList<AppInfo>();
    /**
     * Replaced in onCreate by the DownloadManager list minus this app's own package; the
     * recommendation filters compare package names against it.
     */
    List<DownloadInfo> downloadTasks = new LinkedList<DownloadInfo>();
    private int count;
    private String platform;
    private List<AppBean> tencentApps;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.down_down_layout);
        setTitleText("下载管理");
        bindViews();
        loadPlatform();
        // loadAppList calls dataGetter() again and dereferences it, so the null check has to come
        // first; without it the Tencent section keeps its layout visibility.
        if (APISDK.getInstance().dataGetter() != null) loadAppList();//腾讯 SDK 启动后才有这一栏
        try {
            // With no downloads, only the empty state (type 3) shows and downAdapter stays null.
            // onResume and refreshDownloads then keep the list hidden.
            if (DownloadService.getInstance().getDownloadList().size() == 0) {
                loadErrorLayout.showErrorType(LoadDataErrorLayout.TYPE_EMPTY);
            }else {
                downloadTasks=DownloadManager.getInstance().getDownloadList();
                // remove(i--) moves the index back after each removal so the next item, which
                // shifted into slot i, is still checked; for [own, other], i=0 removes own, i
                // becomes -1, then 0 checks other.
                for (int i=0;i<downloadTasks.size();i++){//首次进入不显示此应用
                 if("com.norrifen.modifysbapp".equals(downloadTasks.get(i).getPackagename())){
                     downloadTasks.remove(i--);
                 }
                }
                downAdapter = new DownloadManagerAdapter(AppDownManagerActivity.this, downloadTasks);// 下载管理
                // recommendApps is still the empty initial list at this point, because both
                // recommendation loads finish asynchronously.
                downAdapter.setTabData(recommendApps, null);
                downListView.setAdapter(downAdapter);
                loadErrorLayout.hideError();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after a recommendation is dismissed; it re-reads the whole download list from
     * DownloadManager rather than reusing downloadTasks. Unlike onResume, the else branch only
     * hides the list and never makes it visible again.
     */
    public void refreshDownloads() {
        if (downAdapter != null&&(DownloadManager.getInstance().getDownloadList().size()>0)) {
            downAdapter.setDownloads(DownloadManager.getInstance().getDownloadList());
            downAdapter.notifyDataSetChanged();
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        } else {
            downListView.setVisibility(View.GONE);
            loadErrorLayout.showErrorType(LoadDataErrorLayout.TYPE_EMPTY);
        }
    }

    /**
     * Same refresh as refreshDownloads, so the list reflects downloads that changed while the screen
     * was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (downAdapter != null&&(DownloadManager.getInstance().getDownloadList().size()>0)) {
            downListView.setVisibility(View.VISIBLE);
            loadErrorLayout.hideError();
            downAdapter.setDownloads(DownloadManager.getInstance().getDownloadList());
            downAdapter.notifyDataSetChanged();
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        } else {
            downListView.setVisibility(View.GONE);
            loadErrorLayout.showErrorType(LoadDataErrorLayout.TYPE_EMPTY);
        }
    }

    /**
     * Binds views only. The footer is added before any adapter is set,
     * since older ListView versions reject footers added after setAdapter. Recommendations scroll
     * horizontally inside the footer.
     */
    private void bindViews() {

        downListView = (ListView) ViewUtil.findActivityView(this, R.id.pull_refresh_list);
        footerView = View.inflate(getApplicationContext(), R.layout.app_down_manager_layout, null);
        tencentLayout = (LinearLayout) ViewUtil.findChildView(footerView, R.id.app_down_tencent_layout);
        downListView.addFooterView(footerView);
        downListView.setDividerHeight(1);

        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        loadErrorLayout.setReLoadBtnListener(this);

        recommendRecyclerView = (RecyclerView) ViewUtil.findChildView(footerView, R.id.appdownmanager_layout_recyclerview);
        tencentListLayout = (CommentListLayout) ViewUtil.findChildView(footerView, R.id.appdownmanager_tencent_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Requests ads from WDJmanager; on success they are parsed, tagged and shown in the footer,
     * and on failure the server recommendations from loadTencentApps are loaded instead. A parse
     * exception inside onSuccess is only logged and does not trigger that fallback.
     */
    private void loadRecommendAds() {
        WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    final List<AppInfo> ads = parseAds(jsonArray);
                    // When parsing yields no ads, no adapter is set and the footer RecyclerView
                    // stays empty.
                    if (ads.size() > 0) {
                        for (int j = 0; j < ads.size(); j++) {
                            ads.get(j).setUs_platFom(platform);
                            // Positions are assigned before the download filter runs, so after
                            // removals they keep their order in the response and can have gaps.
                            ads.get(j).setUs_position(j);
                            ads.get(j).setUs_page("down");
                        }
                        // Drops an ad when any download task whose archive type is not "1" has the
                        // same package; remove(j--) re-checks the slot the next ad shifted into.
                        for (int i = 0; i < downloadTasks.size(); i++) {
                       for (int j = 0; j < ads.size(); j++) {
                           if(!"1".equals(downloadTasks.get(i).getArchive_type())){
                               if(downloadTasks.get(i).getPackagename().equals(ads.get(j).getPackName())){
                                   ads.remove(j--);
                               }
                           }
                       }
                        }
                        recommendAdapter = new RRecommendItemThreeAdapter(AppDownManagerActivity.this, ads);//横滑推荐
                        recommendRecyclerView.setAdapter(recommendAdapter);
                        recommendAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                            @Override
                            public void onStringClick(String name, int position) {
                                // position indexes the same ads list the adapter was built with,
                                // so removing from it and notifying keeps both in step.
                                ads.remove(position);
                                recommendAdapter.notifyDataSetChanged();
                                refreshDownloads();
                            }
                            @Override
                            public void onViewClick(View view, int position) {
                                AppInfo appInfo = ads.get(position);
                                // Wraps a single URL in a JSON array string; the "1" argument here
                                // replaces the URL built with "0" in parseAds before navigating.
                                String downurl = "[" + "\"" + WDJmanager.getInstance().getDownUrl(appInfo.getDownUrl(), "1") + "\"" + "]";
                                appInfo.setDownUrl_arr(downurl);
                                AppNavigator.handleAppClick(appInfo, getApplicationContext());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                loadTencentApps();
            }
        }, 2, 10);
    }

    /**
     * Element 0 of the array is skipped; every later element is itself a JSON string parsed into
     * an object. A missing key makes getString throw, which aborts the whole parse and leaves the
     * caller with no ads.
     */
    private List<AppInfo> parseAds(JSONArray jsonArray) throws JSONException {
        List<AppInfo> result = new ArrayList<AppInfo>();
        for (int i = 1; i < jsonArray.length(); i++) {
            JSONObject hostApp = new JSONObject(jsonArray.getString(i));
            AppInfo appinfo = new AppInfo();
            appinfo.setIcon(hostApp.getString("icon"));
            appinfo.setPojie("0");
            appinfo.setDownUrl(hostApp.getString("url"));
            appinfo.setDownSize(hostApp.getString("downloadCount"));
            appinfo.setShowFileSize(formatFileSize(hostApp.getString("FileSize")));
            appinfo.setTitle(hostApp.getString("title"));
            appinfo.setBriefContent(hostApp.getString("description"));
            appinfo.setAppID(hostApp.getString("id"));
            appinfo.setIntro(hostApp.getString("description"));
            appinfo.setImg(hostApp.getString("img"));
            appinfo.setModelid("12");
            appinfo.setApkid("wandou");
            appinfo.setAd(hostApp.getString("wdj_ad"));
            appinfo.setWdjDownPage("0");
            appinfo.setPackName(hostApp.getString("packageName"));
            if (ValidationUtils.isEmptyValue(hostApp.getString("md5"))) {
                // Used when the response carries an empty md5 value.
                appinfo.setMd5Wan("0096738ac3e24909aaa70f85c9b86542");
            } else {
                appinfo.setMd5Wan(hostApp.getString("md5"));
            }
            String downurl = "[" + "\"" + WDJmanager.getInstance().getDownUrl(hostApp.getString("url"), "0") + "\"" + "]";
            appinfo.setDownUrl_arr(downurl);
            try {
                String detailResult = hostApp.getString("detailParam");

                // Keeps the text between the last "bid=" and the following "&", so "x?bid=42&c=1"
                // gives "42". With no "&" after it, indexOf returns -1, substring(0, -1) throws,
                // and the catch stores the raw detailParam instead.
                String bid = detailResult.substring(detailResult.lastIndexOf("bid=") + 4);
                int index = bid.indexOf("&");
                bid = bid.substring(0, index);
                appinfo.setDetailParam(bid);
            } catch (Exception e) {
                appinfo.setDetailParam(hostApp.getString("detailParam"));
            }

            result.add(appinfo);
        }
        return result;
    }
    /**
     * Converts a byte count to whole megabytes by integer division: "5242880" gives "5M" and
     * "524288" gives "0M". Non-numeric text or a value outside int range keeps the "10M" default.
     */
    private String formatFileSize(String filesize) {
        String detailFileSize = "10M";
        try {
            int size = Integer.valueOf(filesize);
            detailFileSize = size / 1024 / 1024 + "M";
        } catch (Exception e) {

        }
        return detailFileSize;
    }
    /**
     * Fetches recommendations from the server, tags each with the platform, its position and the
     * "down" page, and removes any whose package matches a download task. Unlike the ad path, the
     * archive type is not checked here. The parsed list replaces recommendApps, and the dismiss
     * and click handlers index into that new list.
     */
    private void loadTencentApps(){
        HttpUtil.request(AppConstants.DOWN_RECOMMEND_URL, null, new LoadErrorCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSONObject.parseObject(result);
                    recommendApps = com.alibaba.fastjson.JSONArray.parseArray(data.getString("data"), AppInfo.class);
                    for (int j = 0; j < recommendApps.size(); j++) {
                        recommendApps.get(j).setUs_platFom(platform);
                        recommendApps.get(j).setUs_position(j);
                        recommendApps.get(j).setUs_page("down");
                    }
                    for (int i = 0; i < downloadTasks.size(); i++) {
                        for (int j = 0; j < recommendApps.size(); j++) {
                            if (downloadTasks.get(i).getPackagename().equals(recommendApps.get(j).getPackName())) {
                                recommendApps.remove(j--);
                            }
                        }
                    }
                    recommendAdapter = new RRecommendItemThreeAdapter(AppDownManagerActivity.this, recommendApps);//横滑推荐
                    recommendRecyclerView.setAdapter(recommendAdapter);
                    recommendAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                        @Override
                        public void onStringClick(String name, int position) {
                            recommendApps.remove(position);
                            recommendAdapter.notifyDataSetChanged();
                            refreshDownloads();
                        }
                        @Override
                        public void onViewClick(View view, int position) {
                            AppNavigator.handleAppClick(recommendApps.get(position), AppDownManagerActivity.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure handling is left to LoadErrorCallback; no recommendations are shown in
                // that case.
                super.onError(ex, isOnCallback);
            }
        });
    }
    /**
     * The raw response body is stored as the platform string and used for tagging recommendations.
     * If this request errors or is cancelled, neither recommendation load starts.
     */
    private void loadPlatform() {
        Map<String, Object> params = new HashMap<String, Object>();
        HttpUtil.request(AppConstants.PLATFORM_URL, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                platform = result;
                if ("1".equals(platform)) {
                    loadTencentApps();
                }else {
                    loadRecommendAds();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onReload() {

    }

    /**
     * Requests an app list from the Tencent SDK with a page size of 10. Only msgCode 0 reveals
     * tencentLayout and fills it; any other code leaves the section as it was.
     */
    private void loadAppList() {
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("pageContext", "");
        data.put("pageSize", 10);
        data.put("scenceId", -2);
        APISDK.getInstance().dataGetter().request(7, data.toString(), new DataCallback() {
            @Override
            public void onResponse(int moduleId, int appVersion, int msgCode, String dataJson) {
                if(msgCode==0){
                    tencentLayout.setVisibility(View.VISIBLE);
                    String apps = JSON.parseObject(dataJson).getString("appList");
                    tencentApps = JSON.parseArray(apps, AppBean.class);
                    List<AppInfo> appList = ListViewUtil.toAppInfoList(tencentApps);
                    HorizontalAppAdapter adapter = new HorizontalAppAdapter(AppDownManagerActivity.this, appList);
                    tencentListLayout.setAdapter(adapter);
                    adapter.populateList();
                    tencentListLayout.setItemClickListener(new CommentListLayout.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Click statistics are reported only for items whose isTencentApp
                            // value is non-empty; navigation happens for every item.
                            if(ValidationUtils.isNotEmptyValue(appList.get(position).getIsTencentApp())){
                                StatReporter.reportPageClick(appList.get(position));
                            }
                            AppNavigator.handleAppClick(appList.get(position), AppDownManagerActivity.this);
                        }
                    });
                    // Sends one page-show report, then one show report per app, and only when the
                    // parsed list is non-empty.
                    if(ValidationUtils.isNonEmptyList(tencentApps)){
                        StatReporter.reportPageShow();
                        for(int i=0;i<tencentApps.size();i++){
                            StatReporter.reportListAppShow(tencentApps.get(i));
                        }
                    }
                }
            }
        });
    }
}
