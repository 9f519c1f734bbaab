/*
 * Renders one app's download status as a labeled, styled button and turns clicks into download
 * actions. DownloadStateHolder.bindView hands itself in through setHolder and pushes status codes
 * into setUpdateState. The click listener from setOnClick reads the app's stored DownloadInfo and,
 * by its status, installs, launches, cancels or restarts it. When the app has no record, the
 * listener runs startDownloadFlow instead. startDownloadFlow and downloadApp check free space
 * against the app's size and may swap in a signed URL from BaiduAppApi. They finally queue the app
 * with DownloadService, passing the holder so its callbacks update this button.
 */
package com.norrifen.download.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.StringTokenizer;

import org.xutils.x;

public class DownButton extends RelativeLayout implements DownButtonActions {

    /**
     * Context given at construction; the click handler uses it to install an APK.
     */
    private Context context;
    /**
     * Label whose text, background and text color show the status; init finds it in the inflated
     * layout.
     */
    private TextView stateText;
    private ImageView iconView;
    /**
     * Holder last bound through setHolder. The click handler refreshes its display after
     * cancelling or restarting a download, and skips that refresh while the field is still null.
     */
    private DownloadStateHolder holder;

    /**
     * Every constructor ends in init, so stateText is ready whichever one the layout inflater or
     * code calls.
     */
    public DownButton(Context context) {
        super(context);
        init(context);
    }

    public DownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument View constructor exists only from API level 21, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi")
    public DownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Inflates the button layout into this view as its child and caches the label; it must run
     * before setUpdateState, which dereferences stateText.
     */
    public void init(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.download_downbutton_layout, this);
        stateText = (TextView) ViewUtil.findChildView(view, R.id.home_item_StateTextTv_and_Progress);
    }

    /**
     * Called by DownloadStateHolder.bindView so clicks can update the row bound to this button.
     */
    public void setHolder(DownloadStateHolder holder) {
        this.holder = holder;
    }


    /**
     * Maps an int status to label text, background drawable and text color. INIT, WAITING, STOPPED
     * and ERROR share one background and color and differ only in text; FINISHED and INSTALLED
     * share another; STARTED and UPDATA each have their own. A status with no case here leaves the
     * label as it was.
     */
    @Override
    public void setUpdateState(int state) {
        DownloadStatus status = DownloadStatus.valueOf(state);
        switch (status) {
            case INIT:
                stateText.setText(getResources().getString(R.string.vqs_download_down));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            case WAITING:
                stateText.setText(getResources().getString(R.string.vqs_download_down_wait));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            case STARTED:
                stateText.setText(getResources().getString(R.string.vqs_download_loading));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_gray_bg);
                stateText.setTextColor(Color.parseColor("#999999"));
                break;
            case STOPPED:
                stateText.setText(getResources().getString(R.string.vqs_download_stop));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            case FINISHED:
                stateText.setText(getResources().getString(R.string.vqs_download_install));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_green_bg);
                stateText.setTextColor(Color.parseColor("#17d576"));
                break;
            case INSTALLED:
                stateText.setText(getResources().getString(R.string.vqs_download_open));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_green_bg);
                stateText.setTextColor(Color.parseColor("#17d576"));
                break;
            case UPDATA:
                stateText.setText(getResources().getString(R.string.vqs_download_updata));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_arrow_bg);
                stateText.setTextColor(Color.parseColor("#fbb843"));
                break;
            case ERROR:
                stateText.setText(getResources().getString(R.string.vqs_download_retry));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
        }
    }


    /**
     * Replaces any earlier click listener. The holder argument is what DownloadService receives,
     * while the holder field is the one refreshed on screen; they differ only if the caller passes
     * a holder other than the one bound through setHolder.
     */
    @Override
    public void setOnClick(final AppInfo appInfo, final DownloadStateHolder holder, final Activity activity) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored record, if any, decides the action; with none, startDownloadFlow
                // runs, behind a confirm dialog when not on Wi-Fi.
                DownloadInfo downloadInfo = DownloadManager.findByAppId(appInfo);
                if (!ValidationUtils.isEmptyValue(downloadInfo)) {
                    DownloadStatus status = DownloadStatus.valueOf(downloadInfo.getStatevalue());
                    switch (status) {
                        // A finished record means the file is on disk, so the tap installs it.
                        case FINISHED:
                            PackageUtil.installApk(context, downloadInfo, false);
                            break;
                        case INSTALLED:
                            PackageUtil.launchApp(downloadInfo.getPackagename());
                            break;
                        // UPDATA reuses the existing record and restarts its download, then
                        // onCancelled2 puts the stopped label on the bound row.
                        case UPDATA:
                            DownloadService.getInstance().retryDownload(downloadInfo, holder, false);
                            if (!ValidationUtils.isEmptyValue(DownButton.this.holder)) {
                                DownButton.this.holder.onCancelled2(null);
                            }
                            break;
                        // A running or queued task is cancelled, then onFinished2 clears the row's
                        // size text and sets the button to WAITING.
                        case STARTED:
                        case WAITING:
                            DownloadService.getInstance().cancelTask(downloadInfo);
                            if (!ValidationUtils.isEmptyValue(DownButton.this.holder)) {
                                DownButton.this.holder.onFinished2();
                            }
                            break;
                        case STOPPED:
                        case ERROR:
                            // Only an ERROR record has downloadNO set to 0 before the retry; a
                            // STOPPED record keeps its value.
                            if (downloadInfo.getStatevalue() == DownloadStatus.ERROR.value()) {
                                downloadInfo.setDownloadNO(0);
                            }
                            DownloadService.getInstance().retryDownload(downloadInfo, holder, false);
                            if (!ValidationUtils.isEmptyValue(DownButton.this.holder)) {
                                DownButton.this.holder.onCancelled2(null);
                            }
                            break;
                    }
                } else {
                    // On Wi-Fi the flow starts at once; otherwise the user must confirm a dialog
                    // naming the app first, and declining runs none of this code.
                    if (NetworkUtil.isWifiConnected(getContext())) {
                        startDownloadFlow(appInfo, holder, activity);
                    } else {
                        DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadFlow(appInfo, holder, activity);
                            }
                        }, null, "确定", "取消", getContext().getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                    }
                }
                // Sent after every click, whichever branch ran and before any dialog is answered,
                // so receivers of this action learn of the tap, not of its outcome.
                Intent intentTag = new Intent(AppConstants.downAppTag);
                x.app().sendBroadcast(intentTag);
            }
        });
    }

    /**
     * Entry point for an app with no download record. For an installed package, a newer version
     * goes through downloadApp and otherwise the app is launched. For a package not installed,
     * free space is checked against the app's size, the download URL may be swapped for a signed
     * one, and the app is queued; a statistics event may also be sent.
     */
    public void startDownloadFlow(final AppInfo appInfo, DownloadStateHolder holder, final Activity activity) {
        if (PackageUtil.isPackageInstalled(x.app().getPackageManager(), appInfo.getPackName())) {
            if (ValidationUtils.hasNewerVersion(appInfo, x.app())) {
                downloadApp(appInfo, holder, activity);
            } else {
                PackageUtil.launchApp(appInfo.getPackName());
            }
        } else {
            // size is given in MB with an "M" suffix; fall back to 100 when it can't be read
            String sizeMb = "";
            try {
                // Apps flagged by getIsTencentApp read getShowFileSize; all others read
                // getFileSize.
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    sizeMb = appInfo.getShowFileSize();
                } else {
                    sizeMb = appInfo.getFileSize();
                }
                // Keeps the last token split on 'M', so "12.5M" becomes "12.5" and then 12 after
                // the int cast. "12.5MB" ends as "B", which fails to parse, and a null size makes
                // StringTokenizer throw, so both land in the catch.
                StringTokenizer st = new StringTokenizer(sizeMb, "M");
                while (st.hasMoreTokens()) {
                    sizeMb = st.nextToken();
                }
                // Parsed only so bad input throws; the value is discarded and parsed again below.
                Double.parseDouble(sizeMb);
            } catch (Exception e) {
                // Tokenizing "100M" yields "100", so an unreadable size is treated as 100.
                sizeMb = "100M";
                StringTokenizer st = new StringTokenizer(sizeMb, "M");
                while (st.hasMoreTokens()) {
                    sizeMb = st.nextToken();
                }
            }
            // Both storage checks take the size cast to int. The first match shows the cancel
            // dialog and the second shows the error dialog with the holder; only when neither
            // matches is anything queued.
            if (StorageUtils.isInternalSpaceBelow((int) Double.parseDouble(sizeMb))) {
                DownloadReportUtils.showCancelDownloadDialog(VqsApp.getAppContext(), appInfo);
            } else if (StorageUtils.isInternalMbBetween((int) Double.parseDouble(sizeMb))) {
                DownloadReportUtils.showDownloadErrorDialog(VqsApp.getAppContext(), appInfo, holder);
            } else {
                if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
                }
                // Sent before queuing, and only for apps flagged by getIsTencentApp.
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    StatReporter.reportListButtonClick(appInfo);
                }
                // For apps flagged by getIsBaiduApp, the package name is looked up through
                // BaiduAppApi and the response's download_url is signed. The signed URL replaces
                // the app's URL before queuing. A lookup failure, a non-zero statuscode or any
                // parse exception queues the app with its existing URL instead.
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                    BaiduAppApi.getInstance().fetchDetailByPackage(activity, new BaiduCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject startObj = JSON.parseObject(result);
                                if (startObj.getIntValue("statuscode") == 0) {
                                    // result and app are JSON strings nested in the response, so
                                    // each level is parsed on its own; a missing level raises an
                                    // exception that the catch turns into a plain queue.
                                    JSONObject infoObj = JSON.parseObject(JSON.parseObject(startObj.getString("result")).getString("app"));
                                    String downloadUrl = infoObj.getString("download_url");
                                    // dl_callback is copied only when present; otherwise any value
                                    // already on appInfo is kept.
                                    if (infoObj.containsKey("dl_callback")) {
                                        appInfo.setDl_callback(infoObj.getString("dl_callback"));
                                    }
                                    BaiduAppApi.getInstance().buildSignedUrl(activity, downloadUrl,
                                            new BaiduCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    // Queues only for a non-empty signed URL; an empty
                                                    // success result queues nothing.
                                                    if (ValidationUtils.isNotEmptyValue(result)) {
                                                        appInfo.setDownUrl(result);
                                                        // downUrl_arr holds the URL as a one-element JSON
                                                        // array string, for example ["u"].
                                                        appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                        DownloadService.getInstance().addDownload(appInfo, holder);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String error) {
                                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                                }
                                            });
                                } else {
                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DownloadService.getInstance().addDownload(appInfo, holder);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            DownloadService.getInstance().addDownload(appInfo, holder);
                        }
                    }, appInfo.getPackName(), "board");
                } else {
                    // The docid lookup runs only when the useBaidu preference is on and the app is
                    // not flagged by getIsTencentApp; every other case queues directly.
                    if (PrefsUtils.getBoolean("useBaidu")
                            && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())) {
                        //如果是豌豆荚，或者docid为空，则跳过验证
                        if ("wandou".equals(appInfo.getApkid())) {
                            DownloadService.getInstance().addDownload(appInfo, holder);
                        } else {
                            // Same fetch, sign and fallback sequence as the package lookup above,
                            // but keyed by docid; an empty docid queues directly.
                            if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                                BaiduAppApi.getInstance().fetchDetailByDocid(activity, new BaiduCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject startObj = JSON.parseObject(result);
                                            if (startObj.getIntValue("statuscode") == 0) {
                                                JSONObject infoObj = JSON.parseObject(JSON.parseObject(startObj.getString("result")).getString("app"));
                                                String downloadUrl = infoObj.getString("download_url");
                                                if (infoObj.containsKey("dl_callback")) {
                                                    appInfo.setDl_callback(infoObj.getString("dl_callback"));
                                                }
                                                BaiduAppApi.getInstance().buildSignedUrl(activity, downloadUrl,
                                                        new BaiduCallback() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                if (ValidationUtils.isNotEmptyValue(result)) {
                                                                    appInfo.setDownUrl(result);
                                                                    appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(String error) {
                                                                DownloadService.getInstance().addDownload(appInfo, holder);
                                                            }
                                                        });
                                            } else {
                                                DownloadService.getInstance().addDownload(appInfo, holder);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            DownloadService.getInstance().addDownload(appInfo, holder);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        DownloadService.getInstance().addDownload(appInfo, holder);
                                    }
                                }, appInfo.getDocid(), "board");
                            } else {
                                DownloadService.getInstance().addDownload(appInfo, holder);
                            }
                        }
                    } else {
                        DownloadService.getInstance().addDownload(appInfo, holder);
                    }
                }
                // Runs right after the lookups start, so it does not wait for their callbacks, and
                // a failure here is only logged. Reporting needs a non-empty getUs_page. An apkid
                // of "wandou" sends codes 2,2, an apkid on a Baidu-flagged app sends 2,1 and an
                // empty apkid sends 2,0; any other apkid sends nothing.
                try {
                    if (ValidationUtils.isNotEmptyValue(appInfo.getUs_page())) {
                        if (ValidationUtils.isNotEmptyValue(appInfo.getApkid())) {
                            if ("wandou".equals(appInfo.getApkid())) {
                                StatisticsReporter.report(appInfo.getAppID(), appInfo.getTitle(),"2","2");
                            } else if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                                StatisticsReporter.report(appInfo.getAppID(), appInfo.getTitle(),"2","1");
                            }
                        } else {
                            StatisticsReporter.report(appInfo.getAppID(), appInfo.getTitle(),"2","0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Update path for an installed app with a newer version. It uses the same size checks and
     * queuing as startDownloadFlow, but a Baidu-flagged app signs its current getDownUrl directly
     * with no detail lookup, and no statistics event is sent.
     */
    private void downloadApp(final AppInfo appInfo, DownloadStateHolder holder, final Activity activity) {
        // Same size parsing as startDownloadFlow: the last token before 'M', or 100 when
        // unreadable.
        String sizeMb = "";
        try {
            if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                sizeMb = appInfo.getShowFileSize();
            } else {
                sizeMb = appInfo.getFileSize();
            }
            StringTokenizer st = new StringTokenizer(sizeMb, "M");
            while (st.hasMoreTokens()) {
                sizeMb = st.nextToken();
            }
            Double.parseDouble(sizeMb);
        } catch (Exception e) {
            sizeMb = "100M";
            StringTokenizer st = new StringTokenizer(sizeMb, "M");
            while (st.hasMoreTokens()) {
                sizeMb = st.nextToken();
            }
        }
        // The first check shows the cancel dialog and the second the error dialog; only when
        // neither matches is the update queued.
        if (StorageUtils.isInternalSpaceBelow((int) Double.parseDouble(sizeMb))) {
            DownloadReportUtils.showCancelDownloadDialog(VqsApp.getAppContext(), appInfo);
        } else if (StorageUtils.isInternalMbBetween((int) Double.parseDouble(sizeMb))) {
            DownloadReportUtils.showDownloadErrorDialog(VqsApp.getAppContext(), appInfo, holder);
        } else {
            if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
            }
            if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                StatReporter.reportListButtonClick(appInfo);
            }
            if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                // A signing failure queues with the unsigned URL; an empty signed result queues
                // nothing.
                BaiduAppApi.getInstance().buildSignedUrl(activity, appInfo.getDownUrl(),
                        new BaiduCallback() {
                            @Override
                            public void onSuccess(String result) {
                                if (ValidationUtils.isNotEmptyValue(result)) {
                                    appInfo.setDownUrl(result);
                                    appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                DownloadService.getInstance().addDownload(appInfo, holder);
                            }
                        });
            } else {
                // Docid lookup under the same useBaidu and getIsTencentApp conditions as in
                // startDownloadFlow.
                if (PrefsUtils.getBoolean("useBaidu")
                        && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())) {
                    //如果是豌豆荚，或者docid为空，则跳过验证
                    if ("wandou".equals(appInfo.getApkid())) {
                        DownloadService.getInstance().addDownload(appInfo, holder);
                    } else {
                        if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                            BaiduAppApi.getInstance().fetchDetailByDocid(activity, new BaiduCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject startObj = JSON.parseObject(result);
                                        if (startObj.getIntValue("statuscode") == 0) {
                                            JSONObject infoObj = JSON.parseObject(JSON.parseObject(startObj.getString("result")).getString("app"));
                                            String downloadUrl = infoObj.getString("download_url");
                                            if (infoObj.containsKey("dl_callback")) {
                                                appInfo.setDl_callback(infoObj.getString("dl_callback"));
                                            }
                                            BaiduAppApi.getInstance().buildSignedUrl(activity, downloadUrl,
                                                    new BaiduCallback() {
                                                        @Override
                                                        public void onSuccess(String result) {
                                                            if (ValidationUtils.isNotEmptyValue(result)) {
                                                                appInfo.setDownUrl(result);
                                                                appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                                DownloadService.getInstance().addDownload(appInfo, holder);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String error) {
                                                            DownloadService.getInstance().addDownload(appInfo, holder);
                                                        }
                                                    });
                                        } else {
                                            DownloadService.getInstance().addDownload(appInfo, holder);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DownloadService.getInstance().addDownload(appInfo, holder);
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                }
                            }, appInfo.getDocid(), "board");
                        } else {
                            DownloadService.getInstance().addDownload(appInfo, holder);
                        }
                    }
                } else {
                    DownloadService.getInstance().addDownload(appInfo, holder);
                }
            }
        }
    }
}
