/*
 * A download button built on RelativeLayout: it inflates a label, shows DownloadStatus codes as
 * label text, and handles clicks for one app. setOnClick installs a listener that looks up the
 * app's download record through DownloadManager at click time. With a record, the listener
 * cancels, resumes, opens or retries according to the stored status. Without one, it goes through
 * a Wi-Fi check and an optional confirm dialog to startDownload, which checks free space and may
 * resolve a fresh URL before handing appInfo to DownloadService. The holder field, filled by
 * BoxDownHolder.setHolder, gets label callbacks after a cancel or resume, and every click ends
 * with a broadcast.
 */
package com.norrifen.download.box;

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
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.StringTokenizer;

import org.xutils.x;

/**
 * 此类的职责就是封装 “下载” 按钮的状态显示和点击处理
 */

public class BoxDownButton extends RelativeLayout implements DownButtonView {
    /**
     * Kept from init and passed to PackageUtil.openOrInstall when a finished or installed record
     * is clicked.
     */
    private Context context;
    /**
     * The label inside the inflated layout; every text change made by setUpdateState and by the
     * click handler goes here.
     */
    private TextView downButtonTv;
    /**
     * Set only through setHolder. Inside the click listener the parameter named holder shadows
     * this field, so BoxDownButton.this.holder is used for label callbacks while the parameter
     * goes to DownloadManager and DownloadService.
     */
    private BoxDownHolder holder;


    /**
     * Each constructor calls init, so the label exists whichever constructor the layout inflater
     * picks.
     */
    public BoxDownButton(Context context) {
        super(context);
        init(context);
    }

    public BoxDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BoxDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BoxDownButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches the label. setUpdateState dereferences
     * downButtonTv without a check, so init must have run first; every constructor guarantees
     * that.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.download_down_btn_h_layout, this);
        downButtonTv = ViewUtil.findChildView(this, R.id.down_buttonh_tv);
    }

    public TextView getDownButtonhTv() {
        return downButtonTv;
    }

    /**
     * Replacing the label redirects all later state text to the given view; the inflated label is
     * left as it was.
     */
    public void setDownButtonhTv(TextView downButtonhTv) {
        this.downButtonTv = downButtonhTv;
    }

    /**
     * BoxDownHolder calls this as the last step of bind. Until then the field is null, or still
     * points to an earlier holder, and the click handler skips or misroutes the label callbacks.
     */
    public void setHolder(BoxDownHolder holder) {
        this.holder = holder;
    }

    /**
     * 此处用于更新 "下载" 按钮的文字状态
     *
     * @Name setUpdateState
     */

    @Override
    public void setUpdateState(int state) {
        // Statuses without a case here fall to default and leave the label text as it was.
        // FINISHED and INSTALLED both read as open.
        DownloadStatus status = DownloadStatus.valueOf(state);
        switch (status) {
            case INIT:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_down));
                break;
            case WAITING:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_down_wait));
                break;
            case STARTED:
                downButtonTv.setText("下载中");
                break;
            case STOPPED:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_stop));
                break;
            case FINISHED:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_open));
                break;
            case INSTALLED:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_open));
                break;
            case ERROR:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_retry));
                break;
            case UPDATA:
                downButtonTv.setText(getResources().getString(R.string.vqs_download_updata));
                break;
            default:
                break;
        }
    }


    @Override
    public void setOnClick(final AppInfo appInfo, final BoxDownHolder holder, final Activity activity) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is fetched on each click, so the branch follows DownloadManager's
                // current status rather than the text on the label.
                DownloadInfo downloadInfo = DownloadManager.findByAppId(appInfo);
                if (!ValidationUtils.isEmptyValue(downloadInfo)) {
                    DownloadStatus status = DownloadStatus.valueOf(downloadInfo.getStatevalue());
                    switch (status) {
                        case WAITING:
                        case STARTED:
                            // A waiting or running task is cancelled. The bound holder's
                            // onFinished2 then sets the label to the waiting text.
                            DownloadManager.getInstance().cancelTask(downloadInfo);
                            if (!ValidationUtils.isEmptyValue(BoxDownButton.this.holder)) {
                                BoxDownButton.this.holder.onFinished2();
                            }
                            break;
                        case STOPPED:
                            // A stopped download is added again with the passed holder.
                            // onCancelled2(null) on the bound holder then sets the label to the
                            // stopped text.
                            DownloadManager.getInstance().addDownload(appInfo, holder);
                            if (!ValidationUtils.isEmptyValue(BoxDownButton.this.holder)) {
                                BoxDownButton.this.holder.onCancelled2(null);
                            }
                            break;
                        case FINISHED:
                            // A finished download is handed to PackageUtil.openOrInstall with its
                            // record; the label is left unchanged.
                            PackageUtil.openOrInstall(context, downloadInfo);
                            break;
                        case INSTALLED:
                            // The label is set to open before the app is opened, so it matches
                            // even if the stored text was different.
                            downButtonTv.setText(getResources().getString(R.string.vqs_download_open));
                            PackageUtil.openOrInstall(context, downloadInfo);
                            break;
                        case ERROR:
                            // An error relabels to retry and starts the download again.
                            DownloadManager.getInstance().addDownload(appInfo, holder);
                            downButtonTv.setText(getResources().getString(R.string.vqs_download_retry));
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without a record, Wi-Fi starts the download at once. Otherwise a dialog with
                    // the app title is shown: its confirm listener calls startDownload, and the
                    // cancel side has no listener, so nothing starts.
                    if (NetworkUtil.isWifiConnected(getContext())) {
                        startDownload(appInfo, holder, activity);
                    } else {
                        DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload(appInfo, holder, activity);
                            }
                        },null,"确定","取消",getContext().getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                    }
                }

                // The broadcast is sent after every click, including clicks that only open the
                // dialog and statuses that fall to default.
                Intent intent = new Intent(AppConstants.downAppTag);
                x.app().sendBroadcast(intent);
            }


            /**
             * 此处先判断剩余存储空间，空间不足时弹出提示，否则开始下载
             * @Name startDownload
             */
            public void startDownload(final AppInfo appInfo, final BoxDownHolder holder, final Activity activity) {
                // The size text is split on M and the last piece kept, then truncated to whole
                // megabytes: "45.8M" gives "45.8", then 45. Text with no M is parsed whole. When
                // the last piece does not parse as a double, such as an empty string or the "B"
                // of "45.8MB", the space checks are skipped.
                String fileSize = appInfo.getShowFileSize();
                StringTokenizer st = new StringTokenizer(fileSize,"M");
                // Only the last token is kept. Text that yields no token, such as "" or "M" alone,
                // leaves fileSize as the original text.
                while(st.hasMoreTokens()==true)           {
                    fileSize = st.nextToken();
                }
                Integer sizeMb = StorageUtils.parseMb(fileSize);
                // The below-space test runs first, so a size that meets both conditions gets the
                // cancel dialog. Neither dialog branch calls DownloadService here, though the
                // error dialog receives holder.
                if(sizeMb != null && StorageUtils.isInternalSpaceBelow(sizeMb)){
                    DownloadReportUtils.showCancelDownloadDialog(getContext(),appInfo);
                }else if(sizeMb != null && StorageUtils.isInternalMbBetween(sizeMb)){
                    DownloadReportUtils.showDownloadErrorDialog(getContext(),appInfo,holder);
                }else {
                    // A failure in the notify step is printed and swallowed so the download path
                    // below still runs.
                    try {
                        DownloadReportUtils.handleDownloadNotify(appInfo, activity, getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A non-empty isTencentApp value reports a list click. Such apps can still
                    // take the getIsBaiduApp path, but the later docid path requires isTencentApp
                    // to be empty.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                        StatReporter.reportListButtonClick(appInfo);
                    }
                    // Baidu apps resolve a fresh download address by package name, sign it, then
                    // start. A fetch failure, signing failure, parse exception, nonzero statuscode
                    // or empty signed URL starts with the URL already in appInfo.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                            /*百度的应用先获取下载地址，再开始下载*/
                        BaiduAppApi.getInstance().fetchDetailByPackage(getContext(), new BaiduCallback() {
                            @Override
                            public void onSuccess(String success) {
                                try {
                                    // Reading "result" and "app" with getString and parsing each
                                    // again works whether they arrive as nested objects or as JSON
                                    // text. If a key is missing, a null object leads to an
                                    // exception that the catch below handles.
                                    JSONObject object = JSON.parseObject(success);
                                    int statuscode = object.getIntValue("statuscode");
                                    if (statuscode == 0) {
                                        JSONObject result = JSON.parseObject(object.getString("result"));
                                        JSONObject app = JSON.parseObject(result.getString("app"));
                                        final String download_url = app.getString("download_url");
                                        // dl_callback is copied only when the key is present;
                                        // otherwise any value already on appInfo stays.
                                        if (app.containsKey("dl_callback")) {
                                            appInfo.setDl_callback(app.getString("dl_callback"));
                                        }
                                        // Signing runs inside the fetch callback, so
                                        // DownloadService starts only after both asynchronous
                                        // steps report back.
                                        BaiduAppApi.getInstance().buildSignedUrl(getContext(), download_url, new BaiduCallback() {
                                            @Override
                                            public void onSuccess(String success) {
                                                if (ValidationUtils.isNotEmptyValue(success)) {
                                                    appInfo.setDownUrl(success);
                                                    // The signed URL also becomes a one-element JSON
                                                    // array string: a value s gives ["s"].
                                                    appInfo.setDownUrl_arr("[\"" + success + "\"]");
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
                                    // Any exception from parsing or from a missing field ends here
                                    // and still starts the download, so a click never leaves the
                                    // task unstarted on this path.
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                DownloadService.getInstance().startDownload(appInfo, holder);
                            }
                        }, appInfo.getPackName(), "board");
                    } else if (PrefsUtils.getBoolean("useBaidu")
                            && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())
                            && (!"wandou".equals(appInfo.getApkid()))
                            ) {
                            /*docid不为空则先获取详情，否则直接按downUrl下载*/
                        if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                            // As in the package path, a parse exception here is logged and the
                            // download starts with the existing URL. A fetch or signing failure
                            // also falls back to the existing URL.
                            BaiduAppApi.getInstance().fetchDetailByDocid(getContext(), new BaiduCallback() {
                                // This follows the useBaidu preference, requires an empty
                                // isTencentApp and an apkid other than "wandou", and looks up by
                                // docid instead of package name.
                                @Override
                                public void onSuccess(String success) {
                                    try {
                                        // The parsing, dl_callback copy and signing match the
                                        // package path above; only the lookup key differs.
                                        JSONObject object = JSON.parseObject(success);
                                        int statuscode = object.getIntValue("statuscode");

                                        if (statuscode == 0) {
                                            JSONObject result = JSON.parseObject(object.getString("result"));
                                            JSONObject app = JSON.parseObject(result.getString("app"));
                                            final String download_url = app.getString("download_url");
                                            if (app.containsKey("dl_callback")) {
                                                appInfo.setDl_callback(app.getString("dl_callback"));
                                            }
                                            BaiduAppApi.getInstance().buildSignedUrl(getContext(), download_url, new BaiduCallback() {
                                                @Override
                                                public void onSuccess(String success) {
                                                    if (ValidationUtils.isNotEmptyValue(success)) {
                                                        appInfo.setDownUrl(success);
                                                        appInfo.setDownUrl_arr("[\"" + success + "\"]");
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
                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }
                            }, appInfo.getDocid(), "board");


                        } else {
                            // With the preference on but no docid, no lookup is made and the
                            // stored URL is used.
                            DownloadService.getInstance().startDownload(appInfo, holder);
                        }
                    } else {
                        // All other apps start at once with the URL already in appInfo.
                        DownloadService.getInstance().startDownload(appInfo, holder);
                    }
                }

            }
        });
    }

}
