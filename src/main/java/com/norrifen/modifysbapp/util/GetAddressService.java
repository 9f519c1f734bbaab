/*
 * Resolves the final download address of an app and hands the download to DownloadService.
 * onHandleIntent reads an AppInfo and a holder from the intent on the IntentService worker thread
 * and passes them to resolveAndDownload. That method first compares free internal storage with the
 * app's size and, when a check hits, calls a DownloadReportUtils dialog instead of downloading.
 * Otherwise it signs the stored URL, fetches details through BaiduAppApi by docid or package name
 * and signs the returned URL, or starts at once. Every route past the storage check ends in
 * startDownload with the same AppInfo, which the callbacks may first update.
 */
package com.norrifen.modifysbapp.util;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;

import org.xutils.x;

import java.util.StringTokenizer;

/**
 * 下载任务启动前解析下载地址
 */
public class GetAddressService extends IntentService {

    /**
     * The name passed to IntentService is used for its worker thread, on which onHandleIntent runs
     * one intent at a time.
     */
    public GetAddressService() {
        super("getaddress");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras must have been put as Serializable values under "app" and "holder". The
        // holder must be a DownloadViewHolder that is also a DownloadStateHolder, or a cast throws
        // ClassCastException.
        AppInfo appInfo = (AppInfo) intent.getSerializableExtra("app");
        DownloadStateHolder holder = (DownloadStateHolder) (DownloadViewHolder) intent.getSerializableExtra("holder");
        resolveAndDownload(appInfo, holder);
    }

    /**
     * 解析下载地址并下载
     */
    public void resolveAndDownload(final AppInfo appInfo, final DownloadStateHolder holder) {
        // Filled with the numeric part of the size in megabytes; it starts empty, so a size string
        // with no tokens leaves it empty and forces the fallback below.
        String fileSizeMB = "";

        // 判断应用是否已经安装
        if (PackageUtil.isInstalled(x.app().getPackageManager(), appInfo.getPackName())) {

            // An installed app whose new version is empty only has its cache cleared: no storage
            // check, dialog, download or click statistic follows.
            if (ValidationUtils.isEmptyValue(appInfo.getNewVersion())) {
                PackageUtil.clearCache(appInfo.getPackName());
            } else {

                try {
                    String fileSize = "";
                    // Tencent apps take the size from the display field; all other apps use the
                    // plain file size.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                        fileSize = appInfo.getShowFileSize();
                    } else {
                        fileSize = appInfo.getFileSize();
                    }
                    // Splits on the character M and keeps the last token. Example: "23.5M" gives
                    // "23.5". "12MB" gives "12" then "B", so "B" is kept and parsing fails.
                    StringTokenizer st = new StringTokenizer(fileSize, "M");
                    while (st.hasMoreTokens()) {
                        fileSizeMB = st.nextToken();
                    }
                    // The parsed value is discarded. The call only validates the string, so a bad
                    // value jumps to the catch here instead of throwing in the storage checks
                    // below.
                    Double.parseDouble(fileSizeMB);
                } catch (Exception e) {
                    // If reading or parsing the size fails, for example on a null or empty size
                    // string, the size falls back to 100 MB.
                    fileSizeMB = "100M";
                    // Tokenizing "100M" leaves "100", the same form a valid size takes.
                    StringTokenizer st = new StringTokenizer(fileSizeMB, "M");
                    while (st.hasMoreTokens()) {
                        fileSizeMB = st.nextToken();
                    }
                }

                // The (int) cast truncates, so "23.9" is checked as 23 MB. The first check that
                // returns true picks the dialog, and only when both are false does the download
                // route run.
                if (StorageUtils.isInternalSpaceBelow((int) Double.parseDouble(fileSizeMB))) {
                    DownloadReportUtils.showCancelDownloadDialog(VqsApp.getAppContext(), appInfo);
                } else if (StorageUtils.isInternalMbBetween((int) Double.parseDouble(fileSizeMB))) {
                    DownloadReportUtils.showDownloadErrorDialog(VqsApp.getAppContext(), appInfo, holder);
                } else {
                    if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
                    }

                    // Tencent apps report a list button click before any route is chosen, whether
                    // or not the download later succeeds.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                        StatReporter.reportListButtonClick(appInfo);
                    }

                    // For an installed Baidu app the stored download URL is signed directly, with
                    // no detail lookup, unlike the not-installed branch.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {

                        //签名并下载
                        BaiduAppApi.getInstance().buildSignedUrl(VqsApp.getAppContext(), appInfo.getDownUrl(), new BaiduCallback() {
                            @Override
                            public void onSuccess(String signedUrl) {
                                // An empty signed URL starts with the unsigned URL. A non-empty one
                                // replaces both the URL and the URL list, which is stored as a
                                // one-element JSON array.
                                if (ValidationUtils.isNotEmptyValue(signedUrl)) {
                                    appInfo.setDownUrl(signedUrl);
                                    appInfo.setDownUrl_arr("[\"" + signedUrl + "\"]");
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                } else {
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }

                            }

                            // A signing failure still starts the download with the unsigned stored
                            // URL.
                            @Override
                            public void onFailure(String error) {
                                DownloadService.getInstance().startDownload(appInfo, holder);
                            }
                        });
                    } else if (PrefsUtils.getBoolean("useBaidu") && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp()) && !"wandou".equals(appInfo.getApkid())) {
                        // Reached only when the useBaidu preference is on, the app is not a
                        // Tencent app and apkid is not "wandou". A docid is needed to query
                        // details; without one the download starts directly.
                        if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                            // The callback comes before the docid and the "board" argument in this
                            // call's parameter order.
                            BaiduAppApi.getInstance().fetchDetailByDocid(VqsApp.getAppContext(), new BaiduCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject result = JSON.parseObject(response);
                                        int statuscode = result.getIntValue("statuscode");
                                        // The response holds "result" and then "app" as nested
                                        // JSON strings.
                                        if (statuscode == 0) {
                                            JSONObject objectrt = JSON.parseObject(result.getString("result"));
                                            JSONObject apppt = JSON.parseObject(objectrt.getString("app"));
                                            // The returned download_url is signed instead of
                                            // appInfo's stored URL; appInfo's URL changes only if
                                            // signing yields a non-empty result.
                                            String download_url = apppt.getString("download_url");

                                            // dl_callback is overwritten only when the key is
                                            // present, so a value already set on appInfo survives
                                            // a response without it.
                                            if (apppt.containsKey("dl_callback")) {
                                                appInfo.setDl_callback(apppt.getString("dl_callback"));
                                            }

                                            //签名并下载
                                            BaiduAppApi.getInstance().buildSignedUrl(VqsApp.getAppContext(), download_url, new BaiduCallback() {
                                                // The URL fields are set before startDownload, so
                                                // the download uses the signed address.
                                                @Override
                                                public void onSuccess(String signedUrl) {
                                                    if (ValidationUtils.isNotEmptyValue(signedUrl)) {
                                                        appInfo.setDownUrl(signedUrl);
                                                        appInfo.setDownUrl_arr("[\"" + signedUrl + "\"]");
                                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                                    } else {
                                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                                    }

                                                }

                                                @Override
                                                public void onFailure(String error) {
                                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                                }
                                            });
                                        } else {
                                            // A non-zero statuscode skips signing and starts with
                                            // the URL already stored in appInfo.
                                            DownloadService.getInstance().startDownload(appInfo, holder);
                                        }
                                    } catch (Exception e) {
                                        // Any exception while parsing, such as a missing "result"
                                        // or "app" string, is printed and the download still
                                        // starts with the stored URL.
                                        e.printStackTrace();
                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    // A failed detail request falls back to the stored URL as
                                    // well.
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }
                            }, appInfo.getDocid(), "board");
                        } else {
                            DownloadService.getInstance().startDownload(appInfo, holder);
                        }

                    } else {
                        // Apps matching no Baidu condition download straight away with their
                        // stored URL.
                        DownloadService.getInstance().startDownload(appInfo, holder);
                    }

                }
            }

        } else {

            // Same size parsing and fallback as in the installed branch: last token split on M, or
            // 100 when parsing fails.
            try {
                String fileSize = "";
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    fileSize = appInfo.getShowFileSize();
                } else {
                    fileSize = appInfo.getFileSize();
                }
                StringTokenizer st = new StringTokenizer(fileSize, "M");
                while (st.hasMoreTokens()) {
                    fileSizeMB = st.nextToken();
                }
                Double.parseDouble(fileSizeMB);
            } catch (Exception e) {
                fileSizeMB = "100M";
                StringTokenizer st = new StringTokenizer(fileSizeMB, "M");
                while (st.hasMoreTokens()) {
                    fileSizeMB = st.nextToken();
                }
            }

            // Same order of storage checks as above: the first dialog wins, and the download route
            // and click statistic run only when both checks are false.
            if (StorageUtils.isInternalSpaceBelow((int) Double.parseDouble(fileSizeMB))) {
                DownloadReportUtils.showCancelDownloadDialog(VqsApp.getAppContext(), appInfo);
            } else if (StorageUtils.isInternalMbBetween((int) Double.parseDouble(fileSizeMB))) {
                DownloadReportUtils.showDownloadErrorDialog(VqsApp.getAppContext(), appInfo, holder);
            } else {
                if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
                }

                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    StatReporter.reportListButtonClick(appInfo);
                }

                // For a Baidu app that is not installed, details are fetched by package name,
                // passed after the callback with "board", and the returned URL is then signed.
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {

                    //签名并下载
                    BaiduAppApi.getInstance().fetchDetailByPackage(VqsApp.getAppContext(), new BaiduCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject result = JSON.parseObject(response);
                                int statuscode = result.getIntValue("statuscode");
                                // Only statuscode 0 leads to signing; any other code starts with
                                // the stored URL.
                                if (statuscode == 0) {
                                    JSONObject objectrt = JSON.parseObject(result.getString("result"));
                                    JSONObject apppt = JSON.parseObject(objectrt.getString("app"));
                                    String download_url = apppt.getString("download_url");

                                    if (apppt.containsKey("dl_callback")) {
                                        // Stores the callback value only when the response carries
                                        // it.
                                        appInfo.setDl_callback(apppt.getString("dl_callback"));
                                    }

                                    //签名并下载
                                    BaiduAppApi.getInstance().buildSignedUrl(VqsApp.getAppContext(), download_url, new BaiduCallback() {
                                        @Override
                                        public void onSuccess(String signedUrl) {
                                            // A non-empty signed URL replaces both URL fields
                                            // before the download starts; an empty one keeps the
                                            // stored URL.
                                            if (ValidationUtils.isNotEmptyValue(signedUrl)) {
                                                appInfo.setDownUrl(signedUrl);
                                                appInfo.setDownUrl_arr("[\"" + signedUrl + "\"]");
                                                DownloadService.getInstance().startDownload(appInfo, holder);
                                            } else {
                                                DownloadService.getInstance().startDownload(appInfo, holder);
                                            }

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            // Signing failure still downloads with the stored URL.
                                            DownloadService.getInstance().startDownload(appInfo, holder);
                                        }
                                    });
                                } else {
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }
                            } catch (Exception e) {
                                // Parse errors are printed and do not stop the download.
                                e.printStackTrace();
                                DownloadService.getInstance().startDownload(appInfo, holder);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // A failed package lookup also falls back to the stored URL.
                            DownloadService.getInstance().startDownload(appInfo, holder);
                        }
                    }, appInfo.getPackName(), "board");
                } else if (PrefsUtils.getBoolean("useBaidu") && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp()) && !"wandou".equals(appInfo.getApkid())) {
                    // Same docid lookup as in the installed branch, gated by the useBaidu
                    // preference, a non-Tencent app and apkid other than "wandou".
                    if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                        BaiduAppApi.getInstance().fetchDetailByDocid(VqsApp.getAppContext(), new BaiduCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject result = JSON.parseObject(response);
                                    int statuscode = result.getIntValue("statuscode");
                                    if (statuscode == 0) {
                                        JSONObject objectrt = JSON.parseObject(result.getString("result"));
                                        JSONObject apppt = JSON.parseObject(objectrt.getString("app"));
                                        String download_url = apppt.getString("download_url");

                                        if (apppt.containsKey("dl_callback")) {
                                            appInfo.setDl_callback(apppt.getString("dl_callback"));
                                        }

                                        //签名并下载
                                        BaiduAppApi.getInstance().buildSignedUrl(VqsApp.getAppContext(), download_url, new BaiduCallback() {
                                            @Override
                                            public void onSuccess(String signedUrl) {
                                                if (ValidationUtils.isNotEmptyValue(signedUrl)) {
                                                    appInfo.setDownUrl(signedUrl);
                                                    appInfo.setDownUrl_arr("[\"" + signedUrl + "\"]");
                                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                                } else {
                                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                                }

                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                DownloadService.getInstance().startDownload(appInfo, holder);
                                            }
                                        });
                                    } else {
                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Here a parse failure still starts the download with the
                                    // stored URL.
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                DownloadService.getInstance().startDownload(appInfo, holder);
                            }
                        }, appInfo.getDocid(), "board");
                    } else {
                        // Without a docid no lookup is made.
                        DownloadService.getInstance().startDownload(appInfo, holder);
                    }
                } else {
                    // Every other not-installed app starts with its stored URL.
                    DownloadService.getInstance().startDownload(appInfo, holder);
                }

                //统计点击
                if (ValidationUtils.isNotEmptyValue(appInfo.getUs_page())) {
                    // The click statistic is sent only when us_page is non-empty and only for apps
                    // that were not installed. It runs once the route is dispatched, so for Baidu
                    // routes it can be sent before the download actually starts.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getApkid())) {

                        // The last argument encodes the source: "2" for apkid "wandou", "1" for
                        // any other non-empty apkid, "0" when apkid is empty.
                        if ("wandou".equals(appInfo.getApkid())) {
                            StatisticsReporter.reportAppClick(appInfo.getAppID(), appInfo.getTitle(), "2", "2");
                        } else {
                            StatisticsReporter.reportAppClick(appInfo.getAppID(), appInfo.getTitle(), "2", "1");
                        }
                    } else {
                        // Empty apkid reports source "0".
                        StatisticsReporter.reportAppClick(appInfo.getAppID(), appInfo.getTitle(), "2", "0");
                    }
                }
            }

        }
    }

}
