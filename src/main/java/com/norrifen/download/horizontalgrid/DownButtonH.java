/*
 * Shows a download-state label in a list cell and turns a tap into the next download action for
 * one app. DownloadHolder.bind pushes the starting state through setUpdateState and then attaches
 * itself with setHolder, and the holder's download callbacks later update the label the same way.
 * setOnClick looks up the app's stored DownloadInfo. With a record, its status picks cancel,
 * resume, install, open or retry. Without one, an installed app is opened or updated, and an
 * absent app is downloaded, with a confirmation dialog first when Wi-Fi is off. startDownload
 * checks storage, reports the click and may resolve a fresh URL through BaiduAppApi before handing
 * off to DownloadService.
 */
package com.norrifen.download.horizontalgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.StringTokenizer;

import org.xutils.x;

/**
 * Implements DownButtonListener so DownloadHolder can drive it without knowing the layout;
 * stateText is the only child view it touches.
 */
public class DownButtonH extends RelativeLayout implements DownButtonListener{
    private TextView stateText;
    /**
     * Kept from initView and used by the click handler as the context for installing a finished
     * APK; the dialogs and the storage checks use getContext() instead.
     */
    private Context context;
    /**
     * Set by DownloadHolder.bind through setHolder and null until then, so the click handler
     * checks it before calling its callbacks. It is separate from the holder passed to setOnClick,
     * which is the one handed to the download calls.
     */
    private DownloadHolder holder;
    /**
     * All four constructors end in initView, so the layout is inflated whether the view is built
     * in code or from XML.
     */
    public DownButtonH(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public DownButtonH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DownButtonH(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownButtonH(Context context) {
        super(context);
        initView(context);
    }
    public void initView(Context context){
        this.context = context;
        // Passing this as root attaches the inflated children directly to this RelativeLayout, and
        // stateText is then looked up inside that tree.
        View view = inflate(context, R.layout.download_down_btn_h_layout,this);
        stateText = (TextView) ViewUtil.findChildView(view,R.id.down_buttonh_tv);
    }
    public void setHolder(DownloadHolder holder){
        this.holder = holder;
    }
    /**
     * Maps a DownloadStatus integer to its label text. For example, bind passes INSTALLED.value()
     * for an installed app with no newer version and no stored record, which shows the open label.
     */
    public void setUpdateState(int states){
        DownloadStatus downloadStatus = DownloadStatus.valueOf(states);
        switch (downloadStatus){

            case INIT:
                stateText.setText(getResources().getString(R.string.vqs_download_down));
                break;
            case WAITING:
                stateText.setText(getResources().getString(R.string.vqs_download_down_wait));
                break;
            case STARTED:
                stateText.setText(getResources().getString(R.string.vqs_download_loading));
                break;
            case STOPPED:
                stateText.setText(getResources().getString(R.string.vqs_download_stop));
                break;
            case FINISHED:
                stateText.setText(getResources().getString(R.string.vqs_download_install));
                break;
            case INSTALLED:
                stateText.setText(getResources().getString(R.string.vqs_download_open));
                break;
            case ERROR:
                stateText.setText(getResources().getString(R.string.vqs_download_retry));
                break;
            case UPDATA:
                stateText.setText(getResources().getString(R.string.vqs_download_updata));
                break;
        }
    }

    @Override
    public void setOnClick(final AppInfo appInfo, final DownloadHolder holder, final Activity activity) {
        // Each setOnClick call replaces the listener, so a recycled view acts only on the AppInfo
        // it was last given.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored DownloadInfo means the app was queued before, and its status decides
                // the action; INIT does nothing.
                DownloadInfo downloadInfo = DownloadManager.findByAppId(appInfo);
                if(!ValidationUtils.isEmptyValue(downloadInfo)){
                    DownloadStatus downloadStatus = DownloadStatus.valueOf(downloadInfo.getStatevalue());
                    switch (downloadStatus){
                        case INIT:
                            break;
                        case WAITING:
                        case STARTED:
                            // A queued or running task is cancelled, and then the bound holder is
                            // told so it can repaint the label.
                            DownloadManager.getInstance().cancelTask(downloadInfo);
                            if(!ValidationUtils.isEmptyValue(DownButtonH.this.holder)){
                                DownButtonH.this.holder.onFinished2();
                            }
                            break;
                        case STOPPED:
                            // Resuming re-adds the app with the holder passed to setOnClick. The
                            // bound holder's onCancelled2 then gets null because no
                            // CancelledException exists on this path.
                            DownloadManager.getInstance().addDownload(appInfo,holder);
                            if(!ValidationUtils.isEmptyValue(DownButtonH.this.holder)){
                                DownButtonH.this.holder.onCancelled2(null);
                            }
                            break;
                        case FINISHED:
                            // A finished download goes straight to installation with the context
                            // kept by initView; the label is left as it is.
                            PackageUtil.installApk(context,downloadInfo,true);

                            break;
                        case INSTALLED:
                            // The label is refreshed before the app is launched by the package
                            // name stored in the record.
                            stateText.setText(getResources().getString(R.string.vqs_download_open));
                            PackageUtil.openApp(downloadInfo.getPackagename());
                            break;
                        case ERROR:
                            stateText.setText(getResources().getString(R.string.vqs_download_retry));
                            // Retry sets the retry label and then goes through addDownload, the
                            // same call as a resume.
                            DownloadManager.getInstance().addDownload(appInfo,holder);
                            break;

                    }
                }else{
                    //本地已安装应用信息
                    if(PackageUtil.isInstalled(x.app().getPackageManager(), appInfo.getPackName())){
                        //是否有更新版本
                        if(ValidationUtils.hasNewerVersion(appInfo,x.app())){
                            // Without Wi-Fi, the same startDownload call waits for the dialog's
                            // positive button. The second listener is null, and the message is
                            // filled with the app title.
                            if (NetworkUtil.isWifiConnected(DownButtonH.this.getContext())) {
                                startDownload(appInfo, holder, activity);
                            } else {
                                Context viewContext = DownButtonH.this.getContext();
                                DialogUtils.createGeneralDialog(viewContext, new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        startDownload(appInfo, holder, activity);

                                    }
                                }, null, "确定", "取消", viewContext.getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                            }
                        }else{
                            //打开应用
                            PackageUtil.openApp(appInfo.getPackName());
                        }
                    }else{
                        // The app is neither installed nor queued, so it goes through the same
                        // Wi-Fi gate as the update path above.
                        if (NetworkUtil.isWifiConnected(DownButtonH.this.getContext())) {
                            startDownload(appInfo, holder, activity);
                        } else {
                            Context viewContext = DownButtonH.this.getContext();
                            DialogUtils.createGeneralDialog(viewContext, new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    startDownload(appInfo, holder, activity);

                                }
                            }, null, "确定", "取消", viewContext.getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                        }

                    }

                }

                // Sent after every branch, including INIT and the opened-app case, so receivers of
                // downAppTag hear of each tap whether or not a download began.
                Intent intent = new Intent(AppConstants.downAppTag);
                x.app().sendBroadcast(intent);

            }
            // Runs the pre-download checks and then routes the request. It returns as soon as work
            // is scheduled, because the BaiduAppApi routes start DownloadService from inside their
            // callbacks.
            public void startDownload(final AppInfo appInfo, final DownloadHolder holder, Activity activity) {
                String downSize = appInfo.getShowFileSize();
                // The loop keeps the last token split on M, so a size text of "35M" yields "35"
                // for parseMb.
                StringTokenizer stringTokenizer = new StringTokenizer(downSize, "M");
                while (stringTokenizer.hasMoreTokens()) {
                    downSize = stringTokenizer.nextToken();
                }
                Integer sizeMb = StorageUtils.parseMb(downSize);

                // When parseMb returns null, both storage checks are skipped and the download goes
                // ahead. The below-threshold case shows a cancel dialog, and the in-between case
                // shows an error dialog that receives the holder; neither path starts a download
                // here.
                if (sizeMb != null && StorageUtils.isInternalSpaceBelow(sizeMb)) {
                    DownloadReportUtils.showCancelDownloadDialog(DownButtonH.this.getContext(),appInfo);
                } else if (sizeMb != null && StorageUtils.isInternalMbBetween(sizeMb)) {
                    DownloadReportUtils.showDownloadErrorDialog(DownButtonH.this.getContext(),appInfo,holder);
                } else {
                    // A failure in the notify report is logged and ignored, so it never blocks the
                    // download that follows.
                    try {
                        DownloadReportUtils.handleDownloadNotify(appInfo, activity, DownButtonH.this.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A non-empty getIsTencentApp flag logs the click. The same flag later keeps
                    // the request off the docid lookup and on the direct DownloadService route.
                    if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
                        StatReporter.reportListButtonClick(appInfo);
                    }
                    // Routes are tried in order. A non-empty getIsBaiduApp looks the app up by
                    // package name. Otherwise, if the useBaidu preference is off, the
                    // getIsTencentApp flag is set or the apkid is "wandou", the stored URL goes
                    // straight to DownloadService. Otherwise a non-empty docid is looked up, and
                    // without one the stored URL is used.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                        BaiduAppApi.getInstance().queryAppByPackage(DownButtonH.this.getContext(), new BaiduCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject json = JSON.parseObject(result);
                                    int statusCode

                                    = json.getIntValue("statuscode");
                                    // Only statuscode 0 is parsed further. The app object arrives
                                    // nested as JSON strings, so result and app are each parsed
                                    // again, and dl_callback is copied onto appInfo only when the
                                    // key is present.
                                    if (statusCode == 0) {

                                        String data = json.getString("result");
                                        String app = JSON.parseObject(data).getString("app");
                                        JSONObject appJson = JSON.parseObject(app);
                                        String downloadUrl = appJson.getString("download_url");
                                        if (appJson.containsKey("dl_callback")) {
                                            appInfo.setDl_callback(appJson.getString("dl_callback"));
                                        }
                                        // The resolved address replaces downUrl and is also stored
                                        // in downUrl_arr as a one-element JSON array, so a result
                                        // u becomes ["u"].
                                        BaiduAppApi.getInstance().resolveDownloadUrl(DownButtonH.this.getContext(), downloadUrl, new BaiduCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                if (ValidationUtils.isNotEmptyValue(result)) {
                                                    appInfo.setDownUrl(result);
                                                    appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                    DownloadService.getInstance().download(appInfo, holder);
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                DownloadService.getInstance().download(appInfo, holder);
                                            }
                                        });
                                    } else {
                                        // Every other outcome here falls back to downloading with
                                        // the URL already held by appInfo: a non-zero statuscode,
                                        // a parse exception, or either onFailure.
                                        DownloadService.getInstance().download(appInfo, holder);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DownloadService.getInstance().download(appInfo, holder);
                                }

                            }

                            @Override
                            public void onFailure(String error) {
                                DownloadService.getInstance().download(appInfo, holder);
                            }
                        }, appInfo.getPackName(), "board");
                    } else if (!PrefsUtils.getBoolean("useBaidu")
                            || !ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())
                            || "wandou".equals(appInfo.getApkid())) {
                        DownloadService.getInstance().download(appInfo, holder);
                    } else {
                        if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {


                            // Runs the same query, parse and resolve sequence as the package-name
                            // route, but keyed by docid, with the same fallbacks to the stored
                            // URL.
                            BaiduAppApi.getInstance().queryAppByDocId(DownButtonH.this.getContext(), new BaiduCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject json = JSON.parseObject(result);
                                        int statusCode = json.getIntValue("statuscode");
                                        if (statusCode == 0) {

                                            String data = json.getString("result");
                                            String app = JSON.parseObject(data).getString("app");
                                            JSONObject appJson = JSON.parseObject(app);
                                            String downloadUrl = appJson.getString("download_url");
                                            if (appJson.containsKey("dl_callback")) {
                                                appInfo.setDl_callback(appJson.getString("dl_callback"));
                                            }
                                            BaiduAppApi.getInstance().resolveDownloadUrl(DownButtonH.this.getContext(), downloadUrl, new BaiduCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    if (ValidationUtils.isNotEmptyValue(result)) {
                                                        appInfo.setDownUrl(result);
                                                        appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                        DownloadService.getInstance().download(appInfo, holder);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String error) {
                                                    DownloadService.getInstance().download(appInfo, holder);
                                                }
                                            });
                                        } else {
                                            DownloadService.getInstance().download(appInfo, holder);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DownloadService.getInstance().download(appInfo, holder);
                                    }

                                }

                                @Override
                                public void onFailure(String error) {
                                    DownloadService.getInstance().download(appInfo, holder);
                                }
                            }, appInfo.getDocid(), "board");


                        } else {
                            // There is no docid to query, so the download uses the URL already on
                            // appInfo.
                            DownloadService.getInstance().download(appInfo, holder);
                        }
                    }

                }

            }
        });
    }


}
