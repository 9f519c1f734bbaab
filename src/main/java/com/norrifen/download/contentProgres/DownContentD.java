/*
 * A RelativeLayout that inflates a download button, shows a DownloadStatus on it, and turns taps
 * into download, pause, install or open actions for one AppInfo. A DownProgressHolder from the
 * same package registers itself through setHolder and then updates the label through
 * setUpdateState from its callback methods. The click handler reads the current DownloadInfo from
 * DownloadManager and calls back into that holder. Taps do nothing until setOnClick is called.
 * startDownload applies storage checks, reporting and optional url signing before queueing the app
 * with DownloadService, then notifies OnDownloadStartListener and may move a ViewPager.
 */
package com.norrifen.download.contentProgres;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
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
import com.norrifen.modifysbapp.activity.CommentActivity;
import com.norrifen.modifysbapp.activity.SDKWebViewActivity;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.StorageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.io.File;

import org.xutils.x;

public class DownContentD extends RelativeLayout implements DownButtonContract{
    /**
     * The label whose text and drawable setUpdateState rewrites; it can be replaced through
     * setDownButtonhTv, and every later state change then goes to the new TextView.
     */
    private TextView downButton;

    /**
     * Set only by setHolder, which DownProgressHolder.bindProgress calls as its last step. The
     * click handler checks it before each callback, because a tap can arrive before binding or
     * after a bind that failed part way.
     */
    private DownProgressHolder holder;
    /**
     * Kept from initView and used as the starting context for every AppNavigator launch from the
     * click handler.
     */
    private Context context;

    /**
     * Every constructor ends in initView, so the label is looked up however the view is created,
     * from code or from XML.
     */
    public DownContentD(Context context) {
        super(context);
        initView(context);
    }

    public DownContentD(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownContentD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument RelativeLayout constructor is newer than the other three, which is why the
     * lint check is silenced here; it should only be reached on platforms that provide it.
     */
    @SuppressLint("NewApi")
    public DownContentD(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * View.inflate with this as the root adds the layout's views as children of this layout, so
     * the label lookup that follows searches only this view's own tree.
     */
    public void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.vqs_content_progressbar_layout, this);
        downButton = (TextView) ViewUtil.findChildView(this, R.id.vqs_content_app_StateTextTv);
    }

    public void setHolder(DownProgressHolder holder) {
        this.holder = holder;
    }

    /**
     * Replaces the label background with a drawable resource; the null check lets this run safely
     * while no label was found.
     */
    public void setBackgrounds(int res) {
        if (downButton != null) {
            downButton.setBackgroundResource(res);
        }
    }

    /**
     * Maps an int DownloadStatus value to text plus drawable on the label. Only the seven listed
     * states change anything, so WAITING or any other value leaves the label as it was. INIT
     * changes only the drawable, and INSTALLED and FINISHED pass 0 to
     * ListViewUtil.setButtonDrawable. Callers such as DownProgressHolder often call this first and
     * then overwrite the text with a percentage or a size.
     */
    @Override
    public void setUpdateState(int state) {
        DownloadStatus statenum = DownloadStatus.valueOf(state);
        switch (statenum) {
            case INIT:
                ListViewUtil.setButtonDrawable(getContext(), downButton, R.drawable.conten_down);
                break;
            //打开
            case INSTALLED:
                downButton.setText(getResources().getString(R.string.vqs_download_open));
                ListViewUtil.setButtonDrawable(getContext(), downButton, 0);
                break;
            //重试
            case ERROR:
                downButton.setText(getResources().getString(R.string.vqs_download_retry));
                ListViewUtil.setButtonDrawable(getContext(), downButton, R.drawable.icon_retry);
                break;
            //暂停
            case STARTED:
                downButton.setText(getResources().getString(R.string.vqs_download_loading));
                ListViewUtil.setButtonDrawable(getContext(), downButton, R.drawable.content_downing);
                break;
            //重新下载
            case STOPPED:
                downButton.setText(getResources().getString(R.string.vqs_download_stop));
                ListViewUtil.setButtonDrawable(getContext(), downButton, R.drawable.content_pause);
                break;
            //更新
            case UPDATA:
                downButton.setText(getResources().getString(R.string.vqs_download_updata));
                ListViewUtil.setButtonDrawable(getContext(), downButton, R.drawable.content_arrow);
                break;
            //安装
            case FINISHED:
                downButton.setText(getResources().getString(R.string.vqs_download_install));
                ListViewUtil.setButtonDrawable(getContext(), downButton, 0);
                break;
        }
    }

    /**
     * 下载点击事件
     */
    @Override
    public void setOnClick(final ViewPager mPager, final AppInfo appInfo, final DownProgressHolder holder, final Activity  activity, final String gameType) {

        // Replaces any earlier listener on the whole layout. Each tap looks the DownloadInfo up
        // again, so the action follows the stored state rather than whatever the label currently
        // shows.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No record means the app has never been queued; that case is handled by the else
                // branch at the end of this method.
                DownloadInfo info = DownloadManager.findByAppId(appInfo);
                if (!ValidationUtils.isEmptyValue(info)) {
                    DownloadStatus statenum = DownloadStatus.valueOf(info.getStatevalue());
                    switch (statenum) {

                        //已下载
                        case FINISHED:
                            // The saved file goes to the bound holder's onSuccess2, which in
                            // DownProgressHolder calls the install and the completion reports
                            // again; with no holder bound the tap does nothing.
                            if (!ValidationUtils.isEmptyValue(DownContentD.this.holder)) {
                                DownContentD.this.holder.onSuccess2(new File(info.getFileSavePath()));
                            }
                            break;
                        //安装
                        case INSTALLED:
                            // gameType "1" opens the installed package; any other value, null
                            // included, opens CommentActivity with the record's label as gameId.
                            if ("1".equals(gameType)) {
                                PackageUtil.openApp(info.getPackagename());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("gameId", info.getLabel());
                                AppNavigator.startActivityWithBundle(DownContentD.this.context, CommentActivity.class, bundle);
                            }
                            break;
                        //重试
                        case ERROR:
                        //重新下载
                        case STOPPED:
                            // ERROR and STOPPED both re-queue. DownloadService gets the holder
                            // passed to setOnClick, while the holder bound through setHolder
                            // receives onCancelled2(null), which gives the label the STOPPED look.
                            DownloadService.getInstance().addDownload(appInfo, holder);
                            if (!ValidationUtils.isEmptyValue(DownContentD.this.holder)) {
                                DownContentD.this.holder.onCancelled2(null);
                            }
                            break;
                        //暂停
                        case WAITING:
                        case STARTED:
                            // WAITING and STARTED cancel the task; the bound holder's onFinished2
                            // then reports WAITING, which setUpdateState has no case for.
                            DownloadService.getInstance().cancelTask(info);
                            if (!ValidationUtils.isEmptyValue(DownContentD.this.holder)) {
                                DownContentD.this.holder.onFinished2();
                            }
                            break;
                        //更新
                        case UPDATA:

                            // When ValidationUtils.isVersionInstalled returns false for the saved
                            // path, a new download goes through checkAndDownload: straight away on
                            // Wi-Fi, after the confirmation dialog otherwise. When it returns
                            // true, the existing record goes to PackageUtil.installDownloaded
                            // instead.
                            if(!ValidationUtils.isVersionInstalled(info.getFileSavePath(), getContext(),appInfo)) {
                                if(NetworkUtil.isWifi(getContext())) {
                                    checkAndDownload(appInfo, holder, activity, gameType);
                                }else {
                                    // Off Wi-Fi the download waits for the dialog; its listener
                                    // reruns checkAndDownload with the same arguments, and the
                                    // message is formatted with the app title.
                                    DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checkAndDownload(appInfo, holder, activity, gameType);
                                        }
                                    }, null, "确定", "取消", getContext().getString(R.string.vqs_show_download_dialog_content, appInfo.getTitle()), false, false);
                                }

                            }else {
                                PackageUtil.installDownloaded(info);
                            }
                            break;
                    }
                } else {
                    // With no record and apkid "H5" nothing is downloaded. gameType "1" opens a
                    // signed url in SDKWebViewActivity; any other value opens CommentActivity with
                    // the app id and hub_id "999".
                    if ("H5".equals(appInfo.getApkid())) {
                        if ("1".equals(gameType)) {
                            String pid = PrefsUtils.getString("uid");
                            // The key is the MD5 hex of "vqs", the stored uid and a fixed suffix.
                            // For uid "42" the url becomes packName + "/pid/42/key/" + that hash,
                            // so a changed uid changes both the path and the key.
                            String key = HashUtils.md5Hex("vqs" + pid + "SIGN_SALT_PLACEHOLDER");
                            Bundle bundle = new Bundle();
                            bundle.putString("url",appInfo.getPackName() + "/pid/" + pid + "/key/" + key);
                            AppNavigator.startActivityWithBundle(DownContentD.this.context, SDKWebViewActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("gameId", appInfo.getAppID());
                            bundle.putString("hub_id", "999");
                            AppNavigator.startActivityWithBundle(DownContentD.this.context, CommentActivity.class, bundle);
                        }
                    } else {
                        // Ordinary apps follow the same Wi-Fi rule as the update case: the
                        // download starts at once on Wi-Fi and otherwise only after confirmation.
                        if(NetworkUtil.isWifi(getContext())) {
                            checkAndDownload(appInfo, holder, activity, gameType);
                        }else {
                            DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkAndDownload(appInfo, holder, activity, gameType);
                                }
                            }, null, "确定", "取消", getContext().getString(R.string.vqs_show_download_dialog_content,appInfo.getTitle()), false, false);
                        }
                    }
                }
            }

            // Declared inside the anonymous listener so it can reach the captured mPager. A
            // package that is not installed is downloaded. An installed one is downloaded only
            // when ValidationUtils.isUpdateAvailable returns true; otherwise it is opened
            // (gameType "1") or its CommentActivity page is shown.
            public void checkAndDownload(AppInfo appInfo, DownProgressHolder holder, Activity activity, String gameType){
                //如果没有安装就启动下载，如果安装了并且新版本可以下载就启动下载，否则打开应用
                boolean isInstalled = PackageUtil.isPackageInstalled(x.app().getPackageManager(), appInfo.getPackName());
                if(isInstalled) {
                    boolean needUpdate = ValidationUtils.isUpdateAvailable(appInfo, x.app());
                    if(needUpdate) {
                        startDownload(appInfo, holder, activity, mPager);
                    }else {
                        if ("1".equals(gameType)) {
                            PackageUtil.openApp(appInfo.getPackName());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("gameId", appInfo.getAppID());
                            AppNavigator.startActivityWithBundle(DownContentD.this.context, CommentActivity.class, bundle);
                        }
                    }
                }else {
                    startDownload(appInfo, holder, activity, mPager);
                }
            }
        });
    }

    /**
     * Everything here runs only when ValidationUtils.isNotEmptyValue accepts the trimmed size
     * text; otherwise no queueing, listener call or page change happens. Every "M" is removed
     * before parsing, so "35M" becomes "35".
     */
    private void startDownload(final AppInfo appInfo, final DownProgressHolder holder,Activity  activity, ViewPager mPager){
        String fileSize = appInfo.getShowFileSize().replace("M", "");
        if (ValidationUtils.isNotEmptyValue(fileSize.trim())) {
            // parseMb may return null, which both checks test for; a null size skips both dialogs
            // and goes straight to reporting and queueing. isInternalSpaceBelow is checked first
            // for the cancel dialog, isInternalMbBetween second for the error dialog, and either
            // dialog ends this method without queueing here.
            Integer sizeMb = StorageUtils.parseMb(fileSize);
            if (sizeMb != null && StorageUtils.isInternalSpaceBelow(sizeMb)) {
                DownloadReportUtils.showCancelDownloadDialog(getContext(), appInfo);
            } else if (sizeMb != null && StorageUtils.isInternalMbBetween(sizeMb)) {
                DownloadReportUtils.showDownloadErrorDialog(getContext(), appInfo, holder);
            } else {
                //下载上报
                if (ValidationUtils.isEmptyValue(appInfo.getApkid())) {
                    // Reporting failures are printed and swallowed, so an exception from the
                    // notify call does not stop the download below.
                    try {
                        DownloadReportUtils.handleDownloadNotify(appInfo, activity, getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //腾讯上报
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    // Runs only when isTencentApp holds a value, and runs whether or not the
                    // isBaiduApp lookup below also applies.
                    StatReporter.reportListButtonClick(appInfo);
                }
                //百度应用上报处理
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())) {
                    // On statuscode 0, the detail's app.download_url is signed and the signed url
                    // replaces downUrl before queueing. A non-zero statuscode, an empty signed url,
                    // or a fetch, parse or signing error queues with the existing url.
                    BaiduAppApi.getInstance().fetchDetailByPackage(getContext(), new BaiduCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // The reply is nested JSON strings: result holds a string that
                                // parses to an object with app, which holds download_url and an
                                // optional dl_callback. Each level is parsed separately, and a
                                // missing level throws into the catch below, which still queues
                                // the app.
                                JSONObject object = JSON.parseObject(result);
                                if (object.getIntValue("statuscode") == 0) {
                                    JSONObject resultObject= JSON.parseObject(object.getString("result"));
                                    JSONObject appObject= JSON.parseObject(resultObject.getString("app"));
                                    String download_url = appObject.getString("download_url");
                                    if (appObject.containsKey("dl_callback")) {
                                        // dl_callback is copied onto appInfo before signing, so it
                                        // travels with the queued download even when signing
                                        // fails.
                                        appInfo.setDl_callback(appObject.getString("dl_callback"));
                                    }
                                    BaiduAppApi.getInstance().buildSignedUrl(getContext(), download_url, new BaiduCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            if (ValidationUtils.isNotEmptyValue(result)) {
                                                appInfo.setDownUrl(result);
                                                // The signed url also becomes a one-element JSON
                                                // array string, e.g. S becomes ["S"], so downUrl and
                                                // downUrl_arr name the same url.
                                                appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                DownloadService.getInstance().addDownload(appInfo, holder);
                                            } else {
                                                DownloadService.getInstance().addDownload(appInfo, holder);
                                            }
                                        }
                                        @Override
                                        public void onError(String data) {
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
                        public void onError(String msg) {
                            DownloadService.getInstance().addDownload(appInfo, holder);
                        }
                    }, appInfo.getPackName(), "other");
                } else if (PrefsUtils.getBoolean("useBaidu") && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())
                        && !"wandou".equals(appInfo.getApkid()) && !"H5".equals(appInfo.getApkid())) {
                    //如果是百度应用中心应用，为应用添加dl_callback字段，用于上报
                    if(ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                        // Same flow as the package lookup.
                        BaiduAppApi.getInstance().fetchDetailByDocid(getContext(), new BaiduCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject object = JSON.parseObject(result);
                                    if (object.getIntValue("statuscode") == 0) {
                                        JSONObject resultObject= JSON.parseObject(object.getString("result"));
                                        JSONObject appObject= JSON.parseObject(resultObject.getString("app"));
                                        String download_url = appObject.getString("download_url");
                                        if (appObject.containsKey("dl_callback")) {
                                            // As in the package lookup, dl_callback is stored
                                            // before signing, so every later queueing path carries
                                            // it.
                                            appInfo.setDl_callback(appObject.getString("dl_callback"));
                                        }
                                        BaiduAppApi.getInstance().buildSignedUrl(getContext(), download_url, new BaiduCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                if (ValidationUtils.isNotEmptyValue(result)) {
                                                    appInfo.setDownUrl(result);
                                                    appInfo.setDownUrl_arr("[\"" + result + "\"]");
                                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                                } else {
                                                    DownloadService.getInstance().addDownload(appInfo, holder);
                                                }
                                            }
                                            @Override
                                            public void onError(String data) {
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
                            public void onError(String msg) {
                                DownloadService.getInstance().addDownload(appInfo, holder);
                            }
                        }, appInfo.getDocid(), "other");
                    }else {
                        // Without a docid there is nothing to look up, so the app is queued with
                        // the url it already has.
                        DownloadService.getInstance().addDownload(appInfo, holder);
                    }
                } else {
                    // Reached when isBaiduApp is empty and the useBaidu preference is off,
                    // isTencentApp is set, or apkid is "wandou" or "H5"; the app is queued with
                    // its existing url.
                    DownloadService.getInstance().addDownload(appInfo, holder);
                }
                // This runs as soon as the requests above are issued and does not wait for their
                // callbacks, so in the BaiduAppApi branches the logged url can still be the
                // unsigned one.
                Log.e("--down--->", appInfo.getDownUrl() + "--" + appInfo.getDownUrl_arr());
                // listener is set through setIcontentDownListener and may stay null. It is
                // notified both when the app was queued directly and when a lookup is still
                // pending.
                if (listener != null) {
                    listener.onDownloadStart(appInfo);
                }
                // 自动跳转到下载界面
                if (!ValidationUtils.isEmptyValue(mPager) && mPager.getCurrentItem() < 2) {
                    // A pager on page 0 or 1 moves to page 2; a pager already on page 2 or later
                    // stays where it is.
                    mPager.setCurrentItem(2);
                }

            }
        }
    }
    /**
     * Lets DownProgressHolder overwrite the label text right after setUpdateState has set the
     * state's default text.
     */
    public TextView getDownButtonhTv() {
        return downButton;
    }

    /**
     * After a swap, later setUpdateState and setBackgrounds calls go to the new TextView, and the
     * old one keeps its last look.
     */
    public void setDownButtonhTv(TextView downButtonhTv) {
        this.downButton = downButtonhTv;
    }

    /**
     * Optional; while it is null, startDownload skips the notification.
     */
    private OnDownloadStartListener listener;

    public void setIcontentDownListener(OnDownloadStartListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the AppInfo each time startDownload gets past the storage checks, whether or not
     * the app has been queued yet.
     */
    public interface OnDownloadStartListener {
        void onDownloadStart(AppInfo appInfo);
    }
}
