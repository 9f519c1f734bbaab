/*
 * Draws an app icon under a download overlay and turns taps on it into download actions.
 * DownloadHolder.bind feeds the view through setUpdateState, setProgress and setImageResoure,
 * registers itself with setHolder, and bindClick then calls setOnClick. A tap reads the current
 * DownloadInfo from DownloadManager. If there is one, the tap cancels, re-queues, installs, opens
 * or retries it, calling the registered holder so the overlay follows. Otherwise it starts a new
 * download after a Wi-Fi prompt, a size-against-storage check and an optional BaiduAppApi lookup
 * for a fresh URL. Each tap ends with a broadcast of AppConstants.downAppTag.
 */
package com.norrifen.download.home.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.bumptech.glide.Glide;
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
import com.norrifen.modifysbapp.view.RoundProgress;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.StringTokenizer;

import org.xutils.x;

public class ImgProgress extends FrameLayout implements DownloadView {
    private ImageView loadImage;
    private ImageView stateImage;
    private ImageView bgImage;
    private RoundProgress progressView;
    /**
     * Set only by setHolder. The click handler sends its state callbacks here, while retries use
     * the holder passed to setOnClick. It is null until setHolder runs, which is why each use
     * below is guarded.
     */
    private DownloadHolder holder;
    private AppInfo appInfo;
    /**
     * Optional listener set through setIonStartDown; startDownload passes it the app id once a
     * download or URL lookup has been issued.
     */
    DownStartListener startDownListener;
  private  DownloadHolder recommendListener;
    public void setIonStartDown(DownStartListener listener){
        this.startDownListener=listener;
    }
    public interface DownStartListener{
        public void onStartDown(String appid);
    }
    public ImgProgress(Context context) {
        this(context,null);
    }

    public ImgProgress(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Both shorter constructors end here, so the child views exist as soon as the object is built;
     * every setter below dereferences them.
     */
    public ImgProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflating with this as the root attaches the layout's children straight to this
        // FrameLayout, so the lookups below search this view's own subtree.
        this.inflate(getContext(), R.layout.img_progress_layout,this);
        this.loadImage = ViewUtil.findChildView(this, R.id.img_progress_load_iv);
        this.stateImage = ViewUtil.findChildView(this, R.id.img_progress_state_iv);
        this.progressView = ViewUtil.findChildView(this, R.id.img_progress_roundprogress);
        this.bgImage = ViewUtil.findChildView(this, R.id.img_progress_bg);
    }
    public void setHolder(DownloadHolder holder){
        this.holder=holder;
    }
    public void setImageUrl(String url){
        // The same default icon serves as placeholder and error image. A half-size thumbnail loads
        // first, corners are rounded, and dontAnimate skips the crossfade so the image is swapped
        // in directly.
        Glide.with(getContext())
                .load(url)
                .thumbnail(0.5f)
                .placeholder(R.drawable.def_app_item_icon)
                .error(R.drawable.def_app_item_icon)
                .transform(new RoundedCornersTransformation(getContext()))
                .dontAnimate()
                .into(loadImage);
    }
    public void setProgress(int progress){
        progressView.setProgress(progress);
    }
    public void setImageResoure(int resoure){
        stateImage.setImageResource(resoure);
    }
    public void setVisible(boolean visible){
        // The ring, state icon and backdrop are toggled together; loadImage is never touched, so
        // the app icon stays visible either way.
        if(visible){
            progressView.setVisibility(VISIBLE);
            stateImage.setVisibility(VISIBLE);
            bgImage.setVisibility(VISIBLE);
        }else{
            stateImage.setVisibility(INVISIBLE);
            progressView.setVisibility(INVISIBLE);
            bgImage.setVisibility(INVISIBLE);
        }
    }
    /**
     * Maps a DownloadStatus code onto the overlay. WAITING only makes the overlay visible and
     * keeps the last icon and progress. FINISHED and INSTALLED hide the ring but keep the icon
     * visible if it already was. Any other status, such as INIT or UPDATA, reaches default and
     * changes nothing.
     */
    @Override
    public void setUpdateState(int state) {
        DownloadStatus status= DownloadStatus.valueOf(state);
        switch (status){
            case WAITING:

                setVisible(true);

                break;
            case STARTED:
                stateImage.setImageResource(R.drawable.start_down);
                break;
            case STOPPED:
                stateImage.setImageResource(R.drawable.pause_down);
                break;
            case FINISHED:
                stateImage.setImageResource(R.drawable.down_finish);
                progressView.setVisibility(INVISIBLE);
                break;
            case INSTALLED:
                stateImage.setImageResource(R.drawable.install_finish);
                progressView.setVisibility(INVISIBLE);
                break;
            case ERROR:
                stateImage.setImageResource(R.drawable.retry);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier click listener. The listener captures the appInfo, holder and context
     * given now, so it has to be set again when the view is reused for another app.
     */
    @Override
    public void setOnClick(final AppInfo appInfo, final DownloadHolder holder, final Context context) {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap acts on DownloadManager's record as it is at tap time, not on the last
                // state shown, so a stale overlay does not change what happens.
                DownloadInfo model = DownloadManager.findByAppId(appInfo);
                if(!ValidationUtils.isEmptyValue(model)){
                    switch (DownloadStatus.valueOf(model.getStatevalue())) {
                        // A queued or running task is cancelled; onFinished2 on the registered
                        // holder then sets WAITING, which keeps the overlay visible with its
                        // previous icon.
                        case WAITING:
                        case STARTED:
                            //暂停下载
                            DownloadService.getInstance().cancelTask(model);

                            if (!ValidationUtils.isEmptyValue(ImgProgress.this.holder)) {
                                ImgProgress.this.holder.onFinished2();
                            }

                            break;
                        // A stopped task is handed back to retryDownload; onCancelled2(null) then
                        // shows the pause icon, which the holder's onProgress later replaces with
                        // the STARTED icon.
                        case STOPPED://重新下载
                            DownloadService.getInstance().retryDownload(model, holder,false);
                            if (!ValidationUtils.isEmptyValue(ImgProgress.this.holder)) {
                                ImgProgress.this.holder.onCancelled2(null);
                            }

                            break;
                        // Installs from the record, so the file it points to must still exist.
                        case FINISHED://进行安装
                            PackageUtil.installApk(getContext(), model, false);
                            break;
                        // Opens by the package name stored in the record, not the one in appInfo.
                        case INSTALLED://打开应用
                            PackageUtil.openApp(model.getPackagename());
                            break;
                        // An update reuses the same retry call and holder reset as STOPPED.
                        case UPDATA:
                            DownloadService.getInstance().retryDownload(model, holder,false);
                            if (!ValidationUtils.isEmptyValue(ImgProgress.this.holder)) {
                                ImgProgress.this.holder.onCancelled2(null);
                            }

                            break;
                        case ERROR:
                            //重置
                            model.setDownloadNO(0);
                            // The record's downloadNO is zeroed before retryDownload receives it;
                            // the holder then shows the pause icon, as for STOPPED.
                            DownloadService.getInstance().retryDownload(model, holder, false);
                            if (!ValidationUtils.isEmptyValue(ImgProgress.this.holder)) {
                                ImgProgress.this.holder.onCancelled2(null);
                            }
                            break;
                        // Statuses without a case, such as INIT, do nothing here apart from the
                        // broadcast below.
                        default:
                            break;
                    }
                }else{
                    // With no record, Wi-Fi starts the download at once. Otherwise a dialog naming
                    // the app appears, and only its confirm button calls startDownload, since the
                    // cancel side gets no listener.
                    if (NetworkUtil.isWifiConnected(getContext())) {

                        startDownload(appInfo, holder, context);

                    } else {

                        DialogUtils.createGeneralDialog(getContext(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownload(appInfo, holder, context);
                            }
                        }, null, "确定", "取消",
                                getContext().getString(R.string.vqs_show_download_dialog_content,
                                        appInfo.getTitle()), false, false);
                    }


                }
                // Sent after every tap whichever branch ran. That includes a tap that only opened
                // the Wi-Fi dialog and one where startDownload returned early.
                Intent intent=new Intent(AppConstants.downAppTag);
                x.app().sendBroadcast(intent);
            }
            //开始下载的方法
            public void startDownload(final AppInfo appInfo, final DownloadHolder holder, Context context) {

                //判断应用是否已安装
                boolean isInstalled = PackageUtil.isPackageInstalled(x.app().getPackageManager(), appInfo.getPackName());

                // Installed apps with an empty getNewVersion are just opened, and neither the size
                // check nor startDownListener runs. Installed apps with a new version and apps not
                // installed both go through the same size check and source choice.
                if (isInstalled) {


                    //已经安装的，没有新版本的话跳转到打开
                    if (ValidationUtils.isEmptyValue(appInfo.getNewVersion())) {

                        PackageUtil.openApp(appInfo.getPackName());

                    } else {

                        String fileSize;
                        try {
                            // Entries with a getIsTencentApp value are measured by
                            // getShowFileSize, all others by getFileSize.
                            if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
                                fileSize = appInfo.getShowFileSize();
                            }else{
                                fileSize = appInfo.getFileSize();
                            }

                            // The text is split on the letter M and the last piece kept. "23.5M"
                            // gives "23.5", later truncated to 23. "12MB" leaves "B", which fails
                            // the parse and falls back to 100. This parse only tests the text; its
                            // result is discarded and the string is parsed again below.
                            StringTokenizer sToken = new StringTokenizer(fileSize, "M");
                            while(sToken.hasMoreTokens()){
                                fileSize = sToken.nextToken();
                            }
                            Double.parseDouble(fileSize);
                        }catch(Exception e){
                            // This fallback is used when reading or parsing the size throws,
                            // for example on a null or empty size. The check then assumes 100 MB.
                            fileSize = "100M";
                            // Tokenizing "100M" leaves fileSize as "100", the same bare number a
                            // successful parse leaves, so the checks below see one format.
                            StringTokenizer sToken = new StringTokenizer("100M", "M");
                            while(sToken.hasMoreTokens()){
                                fileSize = sToken.nextToken();
                            }
                        }
                        //判断SD卡空间
                        if (StorageUtils.isInternalSpaceBelow((int)Double.parseDouble(fileSize))) {

                            DownloadReportUtils.showCancelDownloadDialog(
                                    getContext(),appInfo);
                            return;
                        }else if(StorageUtils.isInternalMbBetween((int)Double.parseDouble(fileSize))){
                            return;
                        }

                        if(ValidationUtils.isEmptyValue(appInfo.getApkid())==true){

                        }


                        // The list-click report goes out for getIsTencentApp entries before any
                        // source lookup, so it is sent even if the download is later queued with
                        // its old URL.
                        if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
                            StatReporter.reportListButtonClick(appInfo);
                        }

                        // bbaidu
                        if(ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())){
                            // Entries with a getIsBaiduApp value look up their details by package
                            // name with "query" before queueing. The download URL they end up with
                            // depends on the outcome of this lookup.
                            BaiduAppApi.getInstance().fetchDetailByPackage(getContext(), new BaiduCallback() {
                                @Override public void onSuccess(String response) {
                                    try {
                                        JSONObject rs = JSON.parseObject(response);
                                        // Only status code 0 continues. Any other code queues
                                        // with the existing URL.
                                        if (0 == rs.getIntValue("statuscode")) {
                                            // The result member holds JSON text whose app member
                                            // is again JSON text, hence the nested parseObject
                                            // calls. Any exception while reading them lands in the
                                            // catch below, which queues the download as it is.
                                            JSONObject appbaidu = JSON.parseObject(JSON.parseObject(rs.getString("result")).getString("app"));
                                            String dlurl = appbaidu.getString("download_url");
                                            // dl_callback is copied only when the key is present,
                                            // so an absent key leaves appInfo's existing value
                                            // unchanged.
                                            if (appbaidu.containsKey("dl_callback")) {
                                                appInfo.setDl_callback(appbaidu.getString("dl_callback"));
                                            }

                                            //获取真实下载链接
                                            BaiduAppApi.getInstance().buildSignedUrl(getContext(), dlurl, new BaiduCallback() {
                                                // A non-empty signed URL replaces both downUrl and
                                                // downUrl_arr, the latter as a one-element JSON
                                                // array: a value u becomes ["u"]. An empty answer
                                                // queues with the URL appInfo already had.
                                                @Override public void onSuccess(String rspObj) {
                                                    if(ValidationUtils.isNotEmptyValue(rspObj)) {
                                                        appInfo.setDownUrl(rspObj);
                                                        appInfo.setDownUrl_arr("[\""+rspObj+"\"]");
                                                        DownloadService.getInstance().addDownload(appInfo,holder);
                                                    }else{
                                                        DownloadService.getInstance().addDownload(appInfo,holder);
                                                    }
                                                }

                                                // A signing failure still queues the download, using
                                                // the unsigned URL appInfo already carried.
                                                @Override public void onFailure(String error) {
                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                }
                                            });
                                        }else{
                                            DownloadService.getInstance().addDownload(appInfo,holder);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        // The stack trace is printed and the download is queued
                                        // unchanged, so a malformed response does not stop it.
                                        DownloadService.getInstance().addDownload(appInfo,holder);
                                    }
                                }

                                // A failed lookup also queues the download, with the URL the entry
                                // already had.
                                @Override public void onFailure(String error) {
                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                }
                            },appInfo.getPackName(),"query");
                        }else if(PrefsUtils.getBoolean("useBaidu")
                                && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())
                                && !"wandou".equals(appInfo.getApkid())) {
                            if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                                // Looks up by docid with "board", then follows the same parse,
                                // signing and fallback steps as the package lookup above.
                                BaiduAppApi.getInstance().fetchDetailByDocid(getContext(),
                                        new BaiduCallback() {
                                            @Override public void onSuccess(String response) {
                                                try {
                                                    JSONObject rs = JSON.parseObject(response);
                                                    if (0 == rs.getIntValue("statuscode")) {
                                                        JSONObject appbaidu = JSON.parseObject(JSON.parseObject(rs.getString("result")).getString("app"));
                                                        String dlurl = appbaidu.getString("download_url");
                                                        if (appbaidu.containsKey("dl_callback")) {
                                                            appInfo.setDl_callback(appbaidu.getString("dl_callback"));
                                                        }

                                                        //获取真实下载链接
                                                        BaiduAppApi.getInstance().buildSignedUrl(getContext(), dlurl, new BaiduCallback() {
                                                            @Override public void onSuccess(String rspObj) {
                                                                if(ValidationUtils.isNotEmptyValue(rspObj)) {
                                                                    appInfo.setDownUrl(rspObj);
                                                                    appInfo.setDownUrl_arr("[\""+rspObj+"\"]");
                                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                                }else{
                                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                                }
                                                            }

                                                            @Override public void onFailure(String error) {
                                                                DownloadService.getInstance().addDownload(appInfo,holder);
                                                            }
                                                        });
                                                    }else{
                                                        DownloadService.getInstance().addDownload(appInfo,holder);
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                }
                                            }

                                            @Override public void onFailure(String error) {
                                                DownloadService.getInstance().addDownload(appInfo,holder);
                                            }
                                        },appInfo.getDocid(),"board");
                            }else{
                                // With no docid there is nothing to look up, so the entry is
                                // queued with its own URL.
                                DownloadService.getInstance().addDownload(appInfo,holder);
                            }
                        }
                        else{
                            // All other entries are queued directly with the URL they arrived
                            // with.
                            DownloadService.getInstance().addDownload(appInfo,holder);
                        }
                        // Reached on every path past the storage checks in this branch, right
                        // after the download or lookup has been issued.
                        if(startDownListener!=null){
                            startDownListener.onStartDown(appInfo.getAppID());
                        }
                    }
                } else {
                    // An app that is not installed goes through the same size check, reporting and
                    // source choice as the update path above; only the open-if-current shortcut is
                    // absent.
                    String fileSize;
                    try {
                        if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
                            fileSize = appInfo.getShowFileSize();
                        }else{
                            fileSize = appInfo.getFileSize();
                        }

                        StringTokenizer sToken = new StringTokenizer(fileSize, "M");
                        while(sToken.hasMoreTokens()){
                            fileSize = sToken.nextToken();
                        }
                        Double.parseDouble(fileSize);
                    }catch(Exception e){
                        // Same fallback as above: an unreadable or unparsable size counts as 100
                        // MB.
                        fileSize = "100M";
                        StringTokenizer sToken = new StringTokenizer("100M", "M");
                        while(sToken.hasMoreTokens()){
                            fileSize = sToken.nextToken();
                        }
                    }
                    //判断SD卡空间
                    if (StorageUtils.isInternalSpaceBelow((int)Double.parseDouble(fileSize))) {

                        DownloadReportUtils.showCancelDownloadDialog(
                                getContext(),appInfo);
                        return;
                    }else if(StorageUtils.isInternalMbBetween((int)Double.parseDouble(fileSize))){
                        return;
                    }
                    if(ValidationUtils.isEmptyValue(appInfo.getApkid())==true){

                    }


                    // Reported before the source is chosen, as in the update path.
                    if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
                        StatReporter.reportListButtonClick(appInfo);
                    }

                    // bbaidu
                    if(ValidationUtils.isNotEmptyValue(appInfo.getIsBaiduApp())){
                        // Same two-step lookup and fallbacks as above.
                        BaiduAppApi.getInstance().fetchDetailByPackage(getContext(), new BaiduCallback() {
                            @Override public void onSuccess(String response) {
                                try {
                                    JSONObject rs = JSON.parseObject(response);
                                    if (0 == rs.getIntValue("statuscode")) {
                                        JSONObject appbaidu = JSON.parseObject(JSON.parseObject(rs.getString("result")).getString("app"));
                                        String dlurl = appbaidu.getString("download_url");
                                        if (appbaidu.containsKey("dl_callback")) {
                                            appInfo.setDl_callback(appbaidu.getString("dl_callback"));
                                        }

                                        //获取真实下载链接
                                        BaiduAppApi.getInstance().buildSignedUrl(getContext(), dlurl, new BaiduCallback() {
                                            @Override public void onSuccess(String rspObj) {
                                                if(ValidationUtils.isNotEmptyValue(rspObj)) {
                                                    appInfo.setDownUrl(rspObj);
                                                    appInfo.setDownUrl_arr("[\""+rspObj+"\"]");
                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                }else{
                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                }
                                            }

                                            @Override public void onFailure(String error) {
                                                DownloadService.getInstance().addDownload(appInfo,holder);
                                            }
                                        });
                                    }else{
                                        DownloadService.getInstance().addDownload(appInfo,holder);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                }
                            }

                            @Override public void onFailure(String error) {
                                DownloadService.getInstance().addDownload(appInfo,holder);
                            }
                            },appInfo.getPackName(),"query");
                    }else {

                        // Same conditions as the update path: the useBaidu preference on, no
                        // getIsTencentApp value, and an apkid other than "wandou".
                        if (PrefsUtils.getBoolean("useBaidu")
                                && ValidationUtils.isEmptyValue(appInfo.getIsTencentApp())
                                && !"wandou".equals(appInfo.getApkid())) {
                            if (ValidationUtils.isNotEmptyValue(appInfo.getDocid())) {
                                BaiduAppApi.getInstance()
                                        .fetchDetailByDocid(getContext(), new BaiduCallback() {
                                            @Override public void onSuccess(String response) {
                                                try {
                                                    JSONObject rs = JSON.parseObject(response);
                                                    if (0 == rs.getIntValue("statuscode")) {
                                                        JSONObject appbaidu = JSON.parseObject(JSON.parseObject(rs.getString("result")).getString("app"));
                                                        String dlurl = appbaidu.getString("download_url");
                                                        if (appbaidu.containsKey("dl_callback")) {
                                                            appInfo.setDl_callback(appbaidu.getString("dl_callback"));
                                                        }

                                                        //获取真实下载链接
                                                        BaiduAppApi.getInstance().buildSignedUrl(getContext(), dlurl, new BaiduCallback() {
                                                            // A non-empty signed URL replaces downUrl and
                                                            // downUrl_arr before queueing; an empty one keeps
                                                            // the old URL.
                                                            @Override public void onSuccess(String rspObj) {
                                                                if(ValidationUtils.isNotEmptyValue(rspObj)) {
                                                                    appInfo.setDownUrl(rspObj);
                                                                    appInfo.setDownUrl_arr("[\""+rspObj+"\"]");
                                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                                }else{
                                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                                }
                                                            }

                                                            @Override public void onFailure(String error) {
                                                                DownloadService.getInstance().addDownload(appInfo,holder);
                                                            }
                                                        });
                                                    }else{
                                                        // A status code other than 0 queues the download
                                                        // with the URL the entry already had.
                                                        DownloadService.getInstance().addDownload(appInfo,holder);
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    DownloadService.getInstance().addDownload(appInfo,holder);
                                                }
                                            }

                                            @Override public void onFailure(String error) {
                                                DownloadService.getInstance().addDownload(appInfo,holder);
                                            }
                                        },appInfo.getDocid(),"board");
                            } else{
                                // Without a docid the entry is queued directly.
                                DownloadService.getInstance().addDownload(appInfo,holder);
                            }
                        } else {
                            // Entries outside the lookup conditions keep their own URL.
                            DownloadService.getInstance().addDownload(appInfo,holder);
                        }
                    }
                    // As in the update path, the listener is told the app id once the download or
                    // lookup has been issued.
                    if(startDownListener!=null){
                        startDownListener.onStartDown(appInfo.getAppID());
                    }
                }
            }
        });
    }

}
