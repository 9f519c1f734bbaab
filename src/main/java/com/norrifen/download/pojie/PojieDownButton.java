/*
 * Relative layout acting as a one-tap download control: setUpdateState turns a DownloadStatus code
 * into a label, background and text color, and setOnClick installs a listener whose action depends
 * on the app's stored DownloadInfo. An existing record is paused, resumed, installed or opened
 * through DownloadService and PackageUtil. Without one, the listener checks Wi-Fi, asks for
 * confirmation on other networks, and then chooses between opening an installed app and starting a
 * new download. A new download first compares free internal space with the listed size and may
 * resolve a fresh URL through BaiduAppApi before handing off to DownloadService.downloadApp. The
 * holder set through setHolder is the one asked to refresh its progress area after pause and
 * resume, while the holder passed to setOnClick goes to the service calls.
 */
package com.norrifen.download.pojie;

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
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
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

/**
 * The button has no click action until setOnClick installs one. The holder field may stay null,
 * because the click path checks it before each use.
 */
public class PojieDownButton extends RelativeLayout implements DownButtonView {

    /**
     * Registered by PojieDownloadViewHolder.bind through setHolder. It can differ from the holder
     * given to setOnClick, and it may be null, which the click path tolerates.
     */
    private PojieDownloadViewHolder holder;
    private Context context;

    /**
     * Label whose text, background and color show the current state. It is looked up once in
     * initView, and all four constructors call initView, so it exists before setUpdateState can
     * run.
     */
    private TextView stateTextView;

    private ImageView iconView;

    public PojieDownButton(Context context) {
        super(context);
        initView(context);
    }

    public PojieDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PojieDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PojieDownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by all four constructors: inflates the button layout with this view as parent, then
     * finds the state label among the inflated children. The stored context is later used by
     * PackageUtil.installApp in the click path.
     */
    public void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.download_downbutton_layout, this);

        stateTextView = (TextView) ViewUtil.findChildView(this, R.id.home_item_StateTextTv_and_Progress);
    }

    public void setHolder(PojieDownloadViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Maps a raw status code through DownloadStatus.valueOf and restyles the label. Three looks
     * are used: blue for states the user can act on (INIT, WAITING, STOPPED, UPDATA, ERROR), gray
     * while STARTED, and green once the file is FINISHED or INSTALLED. Any other status reaches
     * default and leaves the label as it was.
     */
    @Override
    public void setUpdateState(int state) {
        DownloadStatus downloadStatus = DownloadStatus.valueOf(state);
        switch (downloadStatus) {
            case INIT:
                stateTextView.setText(getResources().getString(R.string.vqs_download_down));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_blue_bg);
                stateTextView.setTextColor(Color.parseColor("#2896d0"));
                break;
            case WAITING:
                stateTextView.setText(getResources().getString(R.string.vqs_download_down_wait));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_blue_bg);
                stateTextView.setTextColor(Color.parseColor("#2896d0"));
                break;
            case STARTED:
                stateTextView.setText(getResources().getString(R.string.vqs_download_loading));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_gray_bg);
                stateTextView.setTextColor(Color.parseColor("#999999"));
                break;
            case STOPPED:
                stateTextView.setText(getResources().getString(R.string.vqs_download_stop));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_blue_bg);
                stateTextView.setTextColor(Color.parseColor("#2896d0"));
                break;
            case FINISHED:
                stateTextView.setText(getResources().getString(R.string.vqs_download_install));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_green_bg);
                stateTextView.setTextColor(Color.parseColor("#17d576"));
                break;
            case INSTALLED:
                stateTextView.setText(getResources().getString(R.string.vqs_download_open));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_green_bg);
                stateTextView.setTextColor(Color.parseColor("#17d576"));
                break;
            case UPDATA:
                stateTextView.setText(getResources().getString(R.string.vqs_download_updata));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_blue_bg);
                stateTextView.setTextColor(Color.parseColor("#2896d0"));
                break;
            case ERROR:
                stateTextView.setText(getResources().getString(R.string.vqs_download_retry));
                ListViewUtil.setBackgroundResource(getContext(), stateTextView, R.drawable.down_btn_blue_bg);
                stateTextView.setTextColor(Color.parseColor("#2896d0"));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier click listener. On every tap the listener reads DownloadManager's
     * record again instead of relying on the label, so the action follows the stored state even
     * when the label shows something else.
     */
    @Override
    public void setOnClick(final AppInfo appInfo, final PojieDownloadViewHolder holder, final Activity activity) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing record means nothing is queued for this app, which leads to the
                // network check below.
                DownloadInfo downloadInfo = DownloadManager.findByAppId(appInfo);
                if (!ValidationUtils.isEmptyValue(downloadInfo)) {
                    switch (DownloadStatus.valueOf(downloadInfo.getStatevalue())) {
                        // Waiting or running downloads are paused, and then the bound holder, if
                        // there is one, updates its own views through onFinished2.
                        case WAITING:
                        case STARTED:
                            DownloadService.getInstance().pauseDownload(downloadInfo);
                            if (!ValidationUtils.isEmptyValue(PojieDownButton.this.holder)) {
                                PojieDownButton.this.holder.onFinished2();
                            }
                            break;
                        // ERROR has no break, so it resets the download counter to zero and then
                        // shares the resume call with STOPPED and UPDATA.
                        case ERROR:
                            downloadInfo.setDownloadNO(0);
                        case STOPPED:
                        case UPDATA:
                            // The resume call passes the listener's holder argument to the
                            // service, while the holder field receives onCancelled2 with a null
                            // exception.
                            DownloadService.getInstance().resumeDownload(downloadInfo, holder, false);
                            if (!ValidationUtils.isEmptyValue(PojieDownButton.this.holder)) {
                                PojieDownButton.this.holder.onCancelled2(null);
                            }
                            break;
                        case FINISHED:
                            // A finished file goes to the installer with the context kept in
                            // initView.
                            PackageUtil.installApp(context, downloadInfo, true);
                            break;
                        case INSTALLED:
                            PackageUtil.openApp(downloadInfo.getPackagename());
                            break;
                        default:
                            break;
                    }
                } else if (NetworkUtil.isWifiConnected(getContext())) {
                    tryDownload(appInfo, holder, activity);
                } else {
                    DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tryDownload(appInfo, holder, activity);
                        }
                    }, null, "确定", "取消",
                            getContext().getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                }

                // Sent after every tap, whichever branch ran, including when only the dialog was
                // shown and nothing has been queued yet.
                Intent intent = new Intent(AppConstants.downAppTag);
                x.app().sendBroadcast(intent);
            }

            // Chooses between opening and downloading. An installed app is opened unless its pojie
            // value is exactly "1", in which case it is downloaded again. An app that is not
            // installed is always downloaded. The install check uses the application-wide
            // PackageManager from x.app().
            public void tryDownload(AppInfo appInfo, PojieDownloadViewHolder holder, Activity activity) {
                if (PackageUtil.isInstalled(x.app().getPackageManager(), appInfo.getPackName())) {
                    if ("1".equals(appInfo.getPojie())) {
                        startDownload(appInfo, holder, activity);
                    } else {
                        PackageUtil.openApp(appInfo.getPackName());
                    }
                } else {
                    startDownload(appInfo, holder, activity);
                }
            }

            // Runs a storage check, an optional notify step and an optional URL lookup. Every path
            // that passes the storage check ends in DownloadService.downloadApp, except one: a
            // signed-URL success whose result is empty queues nothing.
            public void startDownload(AppInfo appInfo, PojieDownloadViewHolder holder, Activity activity) {
                // the shown size ends in "M"; keep the numeric part
                String size = appInfo.getShowFileSize();
                // The text is split on every "M" and the last token is kept, so "12.5M" gives
                // "12.5". If characters follow the final M, as in "3MB", the trailing "B" is what
                // remains. Text with no M is kept whole, and a string made only of M characters
                // yields no tokens and stays unchanged.
                StringTokenizer token = new StringTokenizer(size, "M");
                while (token.hasMoreTokens()) {
                    size = token.nextToken();
                }
                // A null result from parseMb skips both space checks, and the download goes ahead.
                Integer sizeMb = StorageUtils.parseMb(size);
                // The first check shows the cancel dialog. isInternalMbBetween is tried only when
                // that check fails, and its dialog also receives the holder. Neither branch queues
                // a download here.
                if (sizeMb != null && StorageUtils.isInternalSpaceBelow(sizeMb)) {
                    DownloadReportUtils.showCancelDownloadDialog(getContext(), appInfo);
                } else if (sizeMb != null && StorageUtils.isInternalMbBetween(sizeMb)) {
                    DownloadReportUtils.showDownloadErrorDialog(getContext(), appInfo, holder);
                } else {
                    // Apps without an apkid go through handleDownloadNotify first. Any exception
                    // it throws is printed, and the download continues.
                    if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
                        try {
                            DownloadReportUtils.handleDownloadNotify(appInfo, activity, getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //百度接口的下载地址
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                        BaiduAppApi.getInstance().fetchDetailByPackage(activity, new BaiduCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // Expected shape: statuscode 0 with a result object that holds
                                    // an app object. Each level is read with getString and parsed
                                    // again. Any exception anywhere in this block ends in the
                                    // catch, which falls back to the plain download.
                                    JSONObject json = JSON.parseObject(result);
                                    if (json.getIntValue("statuscode") == 0) {
                                        json = JSON.parseObject(json.getString("result"));
                                        json = JSON.parseObject(json.getString("app"));
                                        String downloadUrl = json.getString("download_url");
                                        if (json.containsKey("dl_callback")) {
                                            // dl_callback is stored on appInfo before the signing
                                            // request, so it stays set even if signing fails and
                                            // the plain download runs.
                                            appInfo.setDl_callback(json.getString("dl_callback"));
                                        }
                                        BaiduAppApi.getInstance().buildSignedUrl(activity, downloadUrl, new BaiduCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // Only a non-empty signed URL u replaces downUrl and
                                                // downUrl_arr, the latter as the one-element array
                                                // text ["u"]. An empty result queues nothing.
                                                if (ValidationUtils.isNotEmptyValue(result)) {
                                                    appInfo.setDownUrl(result);
                                                    appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                    DownloadService.getInstance().downloadApp(appInfo, holder);
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                // If signing fails, the download uses whatever URL
                                                // appInfo already had.
                                                DownloadService.getInstance().downloadApp(appInfo, holder);
                                            }
                                        });
                                    } else {
                                        // A non-zero statuscode also falls back to the existing
                                        // URL.
                                        DownloadService.getInstance().downloadApp(appInfo, holder);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DownloadService.getInstance().downloadApp(appInfo, holder);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                DownloadService.getInstance().downloadApp(appInfo, holder);
                            }
                        }, appInfo.getPackName(), "board");
                    } else if (PrefsUtils.getBoolean("useBaidu") && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp()) && !"wandou".equals(appInfo.getApkid())) {
                        if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                            BaiduAppApi.getInstance().fetchDetailByDocid(activity, new BaiduCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject json = JSON.parseObject(result);
                                        if (json.getIntValue("statuscode") == 0) {
                                            json = JSON.parseObject(json.getString("result"));
                                            json = JSON.parseObject(json.getString("app"));
                                            String downloadUrl = json.getString("download_url");
                                            if (json.containsKey("dl_callback")) {
                                                appInfo.setDl_callback(json.getString("dl_callback"));
                                            }
                                            BaiduAppApi.getInstance().buildSignedUrl(activity, downloadUrl, new BaiduCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    if (ValidationUtils.isNotEmptyValue(result)) {
                                                        appInfo.setDownUrl(result);
                                                        appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                        DownloadService.getInstance().downloadApp(appInfo, holder);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String error) {
                                                    DownloadService.getInstance().downloadApp(appInfo, holder);
                                                }
                                            });
                                        } else {
                                            DownloadService.getInstance().downloadApp(appInfo, holder);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DownloadService.getInstance().downloadApp(appInfo, holder);
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    DownloadService.getInstance().downloadApp(appInfo, holder);
                                }
                            }, appInfo.getDocid(), "board");
                        } else {
                            // Without a docid there is nothing to look up, so the existing URL is
                            // used.
                            DownloadService.getInstance().downloadApp(appInfo, holder);
                        }
                    } else {
                        // Default path: queue the download with the URL already on appInfo.
                        DownloadService.getInstance().downloadApp(appInfo, holder);
                    }
                }
            }
        });
    }
}
