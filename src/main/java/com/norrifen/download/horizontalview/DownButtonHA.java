/*
 * Horizontal download button that shows a download state as text and decides what a click does. A
 * click reads the app's stored download record and, by its state, stops, restarts, reinstalls or
 * opens the app. Without a record it opens an installed app or starts a new download, asking first
 * when not on Wi-Fi. A new download passes a storage check, may send a notification for apps
 * without an apk id, and may swap in a URL resolved through the Baidu app API before reaching
 * DownloadService.
 */
package com.norrifen.download.horizontalview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.io.File;
import java.util.StringTokenizer;

import org.xutils.x;

public class DownButtonHA extends RelativeLayout implements HorizontalDownButton {
    private TextView label;
    /**
     * Set by setHolder. After a click, state callbacks go to this holder and are skipped while it
     * is empty, but downloads are started with the holder passed to setOnClick.
     */
    private HorizontalDownHolder holder;
    /**
     * The context given at construction. handleDownloadClick uses it for its storage dialogs,
     * while the Wi-Fi dialog uses getContext().
     */
    private Context context;

    /**
     * Every constructor forwards to the matching RelativeLayout constructor and then calls init,
     * so the label exists whichever one is used.
     */
    public DownButtonHA(Context context) {
        super(context);
        init(context);
    }

    public DownButtonHA(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownButtonHA(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DownButtonHA(Context context, AttributeSet attrs, int defStyle, int defAttr) {
        super(context, attrs, defStyle, defAttr);
        init(context);
    }

    /**
     * Inflates the button layout into this view and keeps its text view. setUpdateState
     * dereferences that label without a check, so it relies on this having found it.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.download_downbuttonha_layout, this);
        label = (TextView) ViewUtil.findChildView(this, R.id.down_buttonh_tv);
    }

    public void setHolder(HorizontalDownHolder holder) {
        this.holder = holder;
    }

    /**
     * Sets the background on the inner label rather than on this layout, and does nothing if the
     * label was not found.
     */
    public void setBackgrounds(int layoutid) {
        if (label != null) {
            label.setBackgroundResource(layoutid);
        }
    }

    /**
     * Maps a state value to a text resource, for example ERROR shows the retry text and UPDATA the
     * update text. A status not listed in the switch leaves the text as it is.
     */
    @Override
    public void setUpdateState(int newState) {
        DownloadStatus status = DownloadStatus.valueOf(newState);
        switch (status) {
            case INIT:
                label.setText(getResources().getString(R.string.vqs_download_down));
                break;
            case WAITING:
                label.setText(getResources().getString(R.string.vqs_download_down_wait));
                break;
            case STARTED:
                label.setText(getResources().getString(R.string.vqs_download_loading));
                break;
            case STOPPED:
                label.setText(getResources().getString(R.string.vqs_download_stop));
                break;
            case FINISHED:
                label.setText(getResources().getString(R.string.vqs_download_install));
                break;
            case INSTALLED:
                label.setText(getResources().getString(R.string.vqs_download_open));
                break;
            case ERROR:
                label.setText(getResources().getString(R.string.vqs_download_retry));
                break;
            case UPDATA:
                label.setText(getResources().getString(R.string.vqs_download_updata));
                break;
        }
    }

    /**
     * Replaces any earlier click listener. The holder argument is used only when a download is
     * started; label changes after a click go through the holder stored by setHolder.
     */
    @Override
    public void setOnClick(final AppInfo appInfo, final HorizontalDownHolder holder, final Activity activity) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored record, found by app, decides the branch. Without one, the click is
                // treated as a first download or as opening an installed app.
                DownloadInfo info = DownloadManager.findByAppId(appInfo);
                if (!ValidationUtils.isEmptyValue(info)) {
                    DownloadStatus status = DownloadStatus.valueOf(info.getStatevalue());
                    switch (status) {

                        // INIT does nothing here, but the broadcast below is still sent.
                        case INIT:
                            break;

                        // A queued or running download is stopped, and the stored holder's
                        // onFinished2 then sets the waiting label.
                        case WAITING:
                        case STARTED:
                            DownloadService.getInstance().stopDownload(info);
                            if (!ValidationUtils.isEmptyValue(DownButtonHA.this.holder)) {
                                DownButtonHA.this.holder.onFinished2();
                            }
                            break;
                        // A stopped or failed download restarts with the holder passed in. Then
                        // onCancelled2(null) on the stored holder sets the stopped label.
                        case STOPPED:
                        case ERROR:
                            DownloadService.getInstance().startDownload(appInfo, holder);
                            if (!ValidationUtils.isEmptyValue(DownButtonHA.this.holder)) {
                                DownButtonHA.this.holder.onCancelled2(null);
                            }
                            break;

                        // A finished download reruns the stored holder's onSuccess2 with the saved
                        // file path. That repeats its install step and its success report.
                        case FINISHED:
                            if (!ValidationUtils.isEmptyValue(DownButtonHA.this.holder)) {
                                DownButtonHA.this.holder.onSuccess2(new File(info.getFileSavePath()));
                            }
                            break;
                        case INSTALLED:
                            PackageUtil.openApp(info.getPackagename());
                            break;
                    }
                } else {
                    // Without a record, an app that is already installed is opened rather than
                    // downloaded.
                    if (PackageUtil.isPackageInstalled(x.app().getPackageManager(),appInfo.getPackName())) {
                        PackageUtil.openApp(appInfo.getPackName());
                    } else {
                        // On Wi-Fi the download checks start at once. Otherwise a dialog naming
                        // the app is shown first, and its listener runs the same checks.
                        if (NetworkUtil.isWifi(getContext())) {
                            handleDownloadClick(appInfo, holder, activity);
                        } else {
                            DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleDownloadClick(appInfo, holder, activity);
                                }
                            }, null, "确定", "取消", getContext().getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                        }
                    }
                }

                //点击后，发送广播
                Intent downFinishedTagIntent = new Intent(AppConstants.downAppTag);
                // The broadcast goes out after every click, whichever branch ran and even when
                // nothing else happened.
                x.app().sendBroadcast(downFinishedTagIntent);

            }

            // Runs the storage checks and, if they allow it, starts the download, possibly after
            // resolving a new URL through the Baidu app API. Each path that does not stop at a
            // dialog ends in a startDownload call. Lookup and resolve failures therefore fall back
            // to the URLs the app already holds.
            public void handleDownloadClick(final AppInfo appInfo, final HorizontalDownHolder holder, final Activity activity) {
                // 判断剩余空间是否足够
                String allFileSize = appInfo.getShowFileSize();
                // The size text is split on the letter M and the last piece is kept, so 35M gives
                // 35; text with no M stays whole.
                StringTokenizer token = new StringTokenizer(allFileSize, "M");
                while (token.hasMoreTokens()) {
                    allFileSize = token.nextToken();
                }
                Integer fileSize = StorageUtils.parseMb(allFileSize);
                // The lower space limit is checked first. Below it, only the clean-up dialog
                // appears and no download starts. In the second range, a dialog lets the user
                // continue or clean up. A size that does not parse skips both checks.
                if (fileSize != null && StorageUtils.isInternalSpaceBelow(fileSize)) {
                    showClearCacheDialog(context,appInfo);
                } else if (fileSize != null && StorageUtils.isInternalMbBetween(fileSize)) {
                    // 空间不足，给出提示框
                    showDownloadErrorDialog(context, appInfo, holder);

                } else {
                    // Apps with an empty apk id go through the download notification first. Any
                    // exception there is printed, and the download still goes on.
                    if(ValidationUtils.isEmptyValue(appInfo.getApkid())){
                        try {
                            DownloadReportUtils.handleDownloadNotify(appInfo, activity, getContext());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // 看下当前的这个应用是不是百度的
                    if(ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())){
                        // Apps with the Baidu flag are looked up by package name, passing board as
                        // the last argument.
                        BaiduAppApi.getInstance().queryByPackageName(DownButtonHA.this.getContext(), new BaiduCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    com.alibaba.fastjson.JSONObject objJSON = JSON.parseObject(result);
                                    //无错误
                                    if (objJSON.getIntValue("statuscode") == 0) {
                                        // result and app arrive as nested JSON strings and are
                                        // each parsed again. dl_callback is copied to the app when
                                        // present, before the URL is resolved, so it stays set
                                        // even if resolving fails.
                                        com.alibaba.fastjson.JSONObject resultJSON = JSON.parseObject(objJSON.getString("result"));
                                        com.alibaba.fastjson.JSONObject app = JSON.parseObject(resultJSON.getString("app"));
                                        String download_url = app.getString("download_url");
                                        if(app.containsKey("dl_callback")){
                                            appInfo.setDl_callback(app.getString("dl_callback"));
                                        }
                                        BaiduAppApi.getInstance().resolveDownloadUrl(DownButtonHA.this.getContext(), download_url, new BaiduCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // A non-empty resolved URL replaces both the single
                                                // URL and the URL array, written as a one-element
                                                // JSON array, so abc becomes ["abc"]. An empty
                                                // result keeps the old URLs.
                                                if(ValidationUtils.isNotEmptyValue(result)){
                                                    appInfo.setDownUrl(result);
                                                    appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                                }else{
                                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                                }
                                            }

                                            @Override
                                            public void onFailure(String result) {
                                                DownloadService.getInstance().startDownload(appInfo, holder);
                                            }
                                        });
                                    }else{
                                        // A non-zero status code skips resolving and downloads
                                        // with the current URLs.
                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                    }
                                }catch (Exception e){
                                    // Any parse error, such as a missing result or app object,
                                    // also falls back to a plain download.
                                    e.printStackTrace();
                                    DownloadService.getInstance().startDownload(appInfo, holder);
                                }
                            }

                            @Override
                            public void onFailure(String result) {
                                DownloadService.getInstance().startDownload(appInfo, holder);
                            }
                        },appInfo.getPackName(),"board");
                    }else{
                        //判断是使用百度
                        if(PrefsUtils.getBoolean("useBaidu") && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp()) && !"wandou".equals(appInfo.getApkid())){
                            // This lookup runs only when the useBaidu preference is on, the app
                            // has no Tencent flag and its apk id is not wandou. It also needs a
                            // non-empty docid; without one, the current URL is used.
                            if(ValidationUtils.isNotEmptyValue(appInfo.getDocid())){
                                // Response handling matches the package-name lookup: status 0,
                                // nested result and app, optional dl_callback, then URL resolution
                                // with the same fallbacks.
                                BaiduAppApi.getInstance().queryByDocid(DownButtonHA.this.getContext(), new BaiduCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            com.alibaba.fastjson.JSONObject objJSON = JSON.parseObject(result);
                                            //无错误
                                            if (objJSON.getIntValue("statuscode") == 0) {
                                                com.alibaba.fastjson.JSONObject resultJSON = JSON.parseObject(objJSON.getString("result"));
                                                com.alibaba.fastjson.JSONObject app = JSON.parseObject(resultJSON.getString("app"));
                                                String download_url = app.getString("download_url");
                                                if(app.containsKey("dl_callback")){
                                                    appInfo.setDl_callback(app.getString("dl_callback"));
                                                }
                                                BaiduAppApi.getInstance().resolveDownloadUrl(DownButtonHA.this.getContext(), download_url, new BaiduCallback() {
                                                    @Override
                                                    public void onSuccess(String result) {
                                                        if(ValidationUtils.isNotEmptyValue(result)){
                                                            appInfo.setDownUrl(result);
                                                            appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                            DownloadService.getInstance().startDownload(appInfo, holder);
                                                        }else{
                                                            DownloadService.getInstance().startDownload(appInfo, holder);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String result) {
                                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                                    }
                                                });

                                            }else{
                                                DownloadService.getInstance().startDownload(appInfo, holder);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            DownloadService.getInstance().startDownload(appInfo, holder);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String result) {
                                        DownloadService.getInstance().startDownload(appInfo, holder);
                                    }
                                },appInfo.getDocid(),"board");
                            }else{
                                DownloadService.getInstance().startDownload(appInfo, holder);
                            }
                        }else{
                            // With the Baidu preference off, or for Tencent or wandou apps, the
                            // download starts with the app's own URLs.
                            DownloadService.getInstance().startDownload(appInfo, holder);
                        }
                    }
                }
            }
        });
    }



    /**
     * Dialog for the second space range. One action starts the download anyway with the given
     * holder; the other opens MobilePhoneCacheClearActivity.
     */
    public static void showDownloadErrorDialog(final Context context, final AppInfo appInfo, final HorizontalDownHolder holder) {
        DialogUtils.createGeneralDialog(context, new OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadService.getInstance().startDownload(appInfo, holder);
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "继续下载", "马上清理", context.getString(R.string.vqs_show_downerror_dialog_content, appInfo.getTitle()), false, false);
    }

    /**
     * Dialog for the lowest space range. Only the clean-up action has a listener, so nothing in
     * this dialog starts the download.
     */
    public static void showClearCacheDialog(Context context,AppInfo appInfo) {
        DialogUtils.createGeneralDialog(context, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清理加速
                AppNavigator.startActivity(context, MobilePhoneCacheClearActivity.class);
            }
        }, "取消下载", "马上清理", context.getString(R.string.vqs_show_downerror_dialog_content2,appInfo.getTitle()), false, false);
    }
}
