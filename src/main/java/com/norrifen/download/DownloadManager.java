/*
 * Keeps the process-wide download queue. It holds a list of DownloadInfo records loaded from the
 * "download" xUtils database on the first getInstance, a map from each record to its live
 * DownloadTask, and a priority executor of three threads for transfers. Callers go through
 * addDownload and its aliases, or through retryDownload, which pick a URL and call startTask.
 * startTask finds or saves the database record, binds a view holder, starts the HTTP GET into the
 * record's save path and registers the task in taskMap and downloadList. Cancel, pause and stop
 * act through taskMap, and the remove methods also delete the database row. The static finders
 * scan the singleton's in-memory list, not the database.
 */
package com.norrifen.download;

import android.content.Intent;
import android.util.Log;

import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文件下载管理类
 */
public final class DownloadManager {

    /**
     * 最大并行下载数
     */
    private static final int MAX_PARALLEL_TASKS = 3;
    /**
     * 数据库版本号
     */
    private static int dbVersion = 10;

    /**
     * @Fields executor : 下载任务线程池,最多一次下载3个
     */
    private final Executor executor = new PriorityExecutor(MAX_PARALLEL_TASKS,
            true);
    /**
     * downloadInfoList:所有的下载队列,包括已经下载完成的，下载一半的
     */
    private final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
    /**
     * @Fields taskMap :单个下载队列
     */
    //ConcurrentHashMap是线程安全的
    private final ConcurrentHashMap<DownloadInfo, DownloadTask> taskMap = new ConcurrentHashMap<DownloadInfo, DownloadTask>(5);
    /**
     * 数据库保存下载队列文件
     */
    private final DbManager db = x.getDb(new DbManager.DaoConfig()
            .setDbName("download").setDbVersion(dbVersion));

    public ActionCallback listener;

    /**
     * 默认值
     */
    public static String defaultValue = "0";

    /**
     * 通过此方法可以获取下载管理器的下载队列，如果长度为0则为无下载历史
     *
     * @return
     */
    public List<DownloadInfo> getDownloadList() {
        // Returns the live list rather than a copy, so a caller's changes alter the same queue
        // that startTask and the remove methods mutate.
        return downloadList;
    }

    /**
     * 设置当前类对外接口
     */
    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * 判断是否存在下载任务队列
     *
     * @return
     */
    public boolean hasUnfinishedTasks() {
        // Only INIT, WAITING and STARTED are below FINISHED(3). A list of STOPPED(4) or ERROR(5)
        // records therefore returns false.
        boolean result = false;
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getStatevalue() < DownloadStatus.FINISHED.value()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 私有构造，单例模式。
     * 从数据库读取下载队列，未完成的任务置为停止状态。
     */
    private DownloadManager() throws DbException {
        // 读取下载信息
        try {
            // taskMap starts empty, so nothing is transferring these rows. Any state below
            // FINISHED is rewritten to STOPPED, but only in memory: the database row keeps its old
            // value until updateDownload writes it. A DbException is swallowed, which leaves the
            // queue empty.
            List<DownloadInfo> objects = db.selector(
                    DownloadInfo.class).findAll();
            if (objects != null) {
                for (DownloadInfo info : objects) {
                    if (info.getStatevalue() < DownloadStatus.FINISHED
                            .value())
                        info.setStatevalue(DownloadStatus.STOPPED
                                .value());
                    downloadList.add(info);
                }
            }
        } catch (DbException e) {
        }
    }

    /**
     * The shared database handle; DownloadViewHolder and startDownloadByApp query records through
     * it.
     */
    public DbManager getDb() {
        return db;
    }

    /**
     * Exposes the live map. The static start methods read it to find a task that is already
     * running for a record.
     */
    public ConcurrentHashMap<DownloadInfo, DownloadTask> getTaskMap() {
        return taskMap;
    }

    private static DownloadManager instance;

    //DCL(Double-Check Locking)单例实现
    public static DownloadManager getInstance() {
        // The constructor catches its own DbException, so this wrap only covers one that escapes.
        // Callers of the static helpers then see an unchecked IllegalStateException instead of a
        // checked exception.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    try {
                        instance = new DownloadManager();
                    } catch (DbException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 数据操作CRUD
     */

    public void updateDownload(DownloadInfo info) throws DbException {
        // Every in-memory entry whose label matches gets the state and progress copied over, and
        // then the given object itself is written to the database. info's label must be non-null.
        for (int i = 0; i < getInstance().getCount(); i++) {
            if (info.getLabel().equals(getInstance().downloadList.get(i).getLabel())) {
                downloadList.get(i).setStatevalue(info.getStatevalue());
                downloadList.get(i).setProgress(info.getProgress());
            }
        }
        db.update(info);
    }

    public int getCount() {
        return downloadList.size();
    }

    /**
     * index must lie between 0 and getCount() - 1, otherwise the list throws.
     */
    public DownloadInfo getDownload(int index) {
        return downloadList.get(index);
    }

    /**
     * 根据appinfo的id在DownloadInfo内存中查找，看是否存在其应用
     *
     * @param appInfo
     * @return
     */
    public static DownloadInfo findByAppId(AppInfo appInfo) {
        // An empty AppID returns null on the first pass, and an empty queue skips the loop and
        // also returns null. An exception for one entry is printed and the scan moves on. The
        // first matching label wins.
        for (int i = 0; i < getInstance().getCount(); i++) {
            try {
                if (ValidationUtils.isEmptyValue(appInfo.getAppID()))
                    return null;
                if (appInfo.getAppID().equals(getInstance().downloadList.get(i).getLabel())) {
                    return getInstance().downloadList.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将应用状态重置为初始状态
     *
     * @param packagename
     * @return
     */
    public static boolean markInitByPackage(String packagename) {
        // Only the first record with this package name is reset to INIT, and only in memory. The
        // return value says whether one was found. packagename must be non-null.
        boolean uninstall = false;
        for (int i = 0; i < getInstance().getCount(); i++) {
            if (packagename.equals(getInstance().downloadList.get(i).getPackagename())) {
                getInstance().downloadList.get(i).setStatevalue(DownloadStatus.INIT.value());
                uninstall = true;
                break;
            }
        }
        return uninstall;
    }

    /**
     * 设置已经安装应用状态为已安装
     *
     * @param packagename
     * @return
     */
    public static boolean markInstalledByPackage(String packagename) {
        // Mirrors markInitByPackage but sets INSTALLED. No database write happens here either.
        boolean installed = false;
        for (int i = 0; i < getInstance().getCount(); i++) {
            if (packagename.equals(getInstance().downloadList.get(i).getPackagename())) {
                getInstance().downloadList.get(i).setStatevalue(DownloadStatus.INSTALLED.value());
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * 根据包名，从list中返回downloadinfo
     *
     * @param packagename
     * @return
     */
    public static DownloadInfo findByPackageName(String packagename) {
        // Returns the first in-memory record whose package name matches, or null. packagename must
        // be non-null.
        for (int i = 0; i < getInstance().getCount(); i++) {
            if (packagename.equals(getInstance().downloadList.get(i).getPackagename())) {
                return getInstance().downloadList.get(i);
            }
        }
        return null;
    }

    /**
     * 根据DownloadInfo的Lable在DownloadInfo内存中查找，看是否存在其应用
     *
     * @param label
     * @return
     */
    public static DownloadInfo findByLabel(String label) {
        // Returns the first in-memory record whose label matches, or null. label must be non-null.
        for (int i = 0; i < getInstance().getCount(); i++) {
            if (label.equals(getInstance().downloadList.get(i).getLabel())) {
                return getInstance().downloadList.get(i);
            }
        }
        return null;
    }


    /**
     * Needs a database record keyed by AppID and the absolute save path from getSavePath; without
     * one nothing happens. If a task is running, the holder is moved onto it, and a false from
     * switchViewHolder cancels that task. Otherwise a new DownloadTask is created around the
     * holder. Exceptions are printed and logged.
     */
    public static void startDownloadByApp(AppInfo appInfo, DownloadViewHolder holder) {
        try {
            //先从数据库里面看看是否下载过
            String filePath = DownloadManager.getSavePath(appInfo);
            if (!ValidationUtils.isNotEmptyValue(filePath)) {
                return;
            }
            String absolutePath = new File(filePath).getAbsolutePath();
            DownloadInfo downloadInfo = getInstance().getDb().selector(
                    DownloadInfo.class).where("label", "=", appInfo.getAppID()).and("fileSavePath", "=", absolutePath).findFirst();

            if (downloadInfo != null) {
                DownloadTask task = getInstance().getTaskMap().get(downloadInfo);
                // find newest task, switch viewHolder
                if (task != null) {
                    if (holder == null)
                        holder = new DownloadCallbackAdapter();
                    holder.setDownloadInfo(downloadInfo);
                    boolean exist = task.switchViewHolder(holder);
                    if (!exist) {
                        // cancel the stale task
                        task.cancel();
                    }
                } else {
                    // create and start the newest task
                    DownloadTask newTask = new DownloadTask(holder);
                    newTask.setDownloadManager(getInstance());
                    newTask.switchViewHolder(holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("===>", String.valueOf(e.getMessage()));
        }
    }

    /**
     * 封装下载路径
     *
     * @param appInfo
     * @return
     */
    public static String getSavePath(AppInfo appInfo) {

        // The last four characters decide first, so a URL ending "b.zip" gives AppID + ".zip".
        // Otherwise ".apk" or ".vqs" anywhere in the URL decides, and anything else becomes
        // ".apk". An empty URL returns null, and a URL shorter than four characters makes
        // substring throw, which escapes to the caller.
        String path = null;
        if (ValidationUtils.isNotEmptyValue(appInfo.getDownUrl())) {
            if (appInfo.getDownUrl().substring(appInfo.getDownUrl().length() - 4).contains(".apk")) {
                path = AppConstants.downloadDir + appInfo.getAppID() + ".apk";
            } else if (appInfo.getDownUrl().substring(appInfo.getDownUrl().length() - 4).contains(".vqs")) {
                path = AppConstants.downloadDir + appInfo.getAppID() + ".vqs";
            } else if (appInfo.getDownUrl().substring(appInfo.getDownUrl().length() - 4).contains(".zip")) {
                path = AppConstants.downloadDir + appInfo.getAppID() + ".zip";
            } else {
                if (appInfo.getDownUrl().contains(".apk")) {
                    path = AppConstants.downloadDir + appInfo.getAppID() + ".apk";
                } else if (appInfo.getDownUrl().contains(".vqs")) {
                    path = AppConstants.downloadDir + appInfo.getAppID() + ".vqs";
                } else {
                    path = AppConstants.downloadDir + appInfo.getAppID() + ".apk";
                }
            }

        }

        // With downloadDir "/d/" and AppID "../x", the path "/d/../x.apk" resolves to "/x.apk".
        // That lies outside the directory, so null is returned.
        if (path != null && !isInsideDownloadDir(path)) {
            path = null;
        }
        return path;
    }

    private static boolean isInsideDownloadDir(String path) {
        try {
            String base = new File(AppConstants.downloadDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as "/dlx/a.apk" from matching the base
            // "/dl". An IOException while resolving counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 新启下载
     *
     * @param downloadInfo
     * @param holder
     */
    public static void startDownload(DownloadInfo downloadInfo, DownloadViewHolder holder) {
        // Same binding logic as startDownloadByApp, but it uses the record given instead of a
        // database lookup. A null record does nothing.
        if (downloadInfo != null) {
            try {
                DownloadTask task = getInstance().getTaskMap().get(downloadInfo);
                // find newest task, switch viewHolder
                if (task != null) {
                    if (holder == null)
                        holder = new DownloadCallbackAdapter();
                    holder.setDownloadInfo(downloadInfo);
                    boolean exist = task.switchViewHolder(holder);
                    if (!exist) {
                        // cancel the stale task
                        task.cancel();
                    }
                } else {
                    // create and start the newest task
                    DownloadTask newTask = new DownloadTask(holder);
                    newTask.setDownloadManager(getInstance());
                    newTask.switchViewHolder(holder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addDownload(AppInfo appInfo, DownloadViewHolder viewHolder) {
        // The download always starts from the first URL of the array. With no URL, the stored
        // record's download index is reset to 0 and written instead.
        String url = DownloadHelper.getUrlAt(appInfo.getDownUrl_arr(), 0);
        if (!ValidationUtils.isEmptyValue(url)) {
            // This changes the caller's AppInfo, so createDownloadInfo copies this first URL as
            // the record's url.
            appInfo.setDownUrl(url);
            try {
                getInstance().startTask(
                        DownloadHelper.createDownloadInfo(appInfo),
                        true, false, viewHolder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only an in-memory record found by AppID is touched. If there is none, nothing is
            // written.
            DownloadInfo info = findByAppId(appInfo);
            if (info == null)
                return;
            info.setDownloadNO(0);
            // 无可用下载地址，重置下载序号并更新记录
            try {
                getInstance().updateDownload(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * startDownload, download, downloadApp and continueDownload all pass straight to addDownload,
     * so each one starts again from the first URL of the array.
     */
    public void startDownload(AppInfo appInfo, DownloadViewHolder viewHolder) {
        addDownload(appInfo, viewHolder);
    }

    public void download(AppInfo appInfo, DownloadViewHolder viewHolder) {
        addDownload(appInfo, viewHolder);
    }

    public void downloadApp(AppInfo appInfo, DownloadViewHolder viewHolder) {
        addDownload(appInfo, viewHolder);
    }

    public void continueDownload(AppInfo appInfo, DownloadViewHolder viewHolder) {
        addDownload(appInfo, viewHolder);
    }

    /**
     * Passes its arguments unchanged to retryDownload.
     */
    public void resumeDownload(DownloadInfo info, DownloadViewHolder holder, Boolean isDownLoadArray) {
        retryDownload(info, holder, isDownLoadArray);
    }

    public void retryDownload(DownloadInfo info, DownloadViewHolder holder, Boolean isDownLoadArray) {//isDownLoadArray 下载多地址没有下载完成，客户端请求下一个下载地址
        // The index moves up by one and is saved before the URL at that index is read. For
        // example, 0 becomes 1 and the second URL is used; an index past the end returns the first
        // URL through getUrlAt. isDownLoadArray must be non-null because it is unboxed here.
        if (isDownLoadArray) {
            info.setDownloadNO(info.getDownloadNO() + 1);

            try {
                getInstance().updateDownload(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
            String downUrl = DownloadHelper.getUrlAt(info.getUrlarray(),
                    info.getDownloadNO());
            // Starting from 0, the fourth call pushes the index to 4. The task is then cancelled,
            // and if the file exists it is deleted along with the record; if no file exists, the
            // record stays. Nothing is restarted.
            if (info.getDownloadNO() > 3) {  /************如果依次取4资源还是没有数据，则下载失败*********/
                info.setDownloadNO(10001);
                getInstance().cancelTask(info);
                File file = new File(info.getFileSavePath());
                if (file.exists()) {
                    file.delete();
                    try {
                        getInstance().removeDownload(info);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else if (ValidationUtils.isEmptyValue(downUrl)) {
                // The URL is left unchanged, so startTask below restarts the previous address.
                info.setDownloadNO(10001);
            } else {
                info.setUrl(downUrl);
            }
        }
        try {
            // With isDownLoadArray false, the record's current URL restarts as it is;
            // resumeStopped uses this path.
            getInstance().startTask(info, true, false, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个新的任务，同时不能有两个或者两个以上相同的存在
     *
     * @param
     * @throws DbException
     */
    public synchronized void startTask(DownloadInfo downloadInfo, boolean autoResume, boolean autoRename, DownloadViewHolder holder) throws DbException {

        if (!downloadInfo.getUrl().contains("http://") && !downloadInfo.getUrl().contains("https://")) {
            downloadInfo.setUrl("http://" + downloadInfo.getUrl());
        }
        String savePath = "";
        // Only the last four characters are checked here, so a URL ending "a.vqs?x=1" is saved as
        // .apk, while getSavePath would choose .vqs for it. A path outside the download directory
        // returns without starting anything.
        if (downloadInfo.getUrl().substring(downloadInfo.getUrl().length() - 4).contains(".vqs")) {
            savePath = new File(AppConstants.downloadDir + downloadInfo.getLabel() + ".vqs").getAbsolutePath();
        } else if (downloadInfo.getUrl().substring(downloadInfo.getUrl().length() - 4).contains(".zip")) {
            savePath = new File(AppConstants.downloadDir + downloadInfo.getLabel() + ".zip").getAbsolutePath();
        } else {
            savePath = new File(AppConstants.downloadDir + downloadInfo.getLabel() + ".apk").getAbsolutePath();
        }
        if (!isInsideDownloadDir(savePath)) {
            return;
        }

        //读取数据库的数据，确保应用程序之前没有下载同名的
        DownloadInfo record = db.selector(DownloadInfo.class).where("label", "=", downloadInfo.getLabel()).and("fileSavePath", "=", savePath)
                .findFirst();
        // If a task is already running for the stored record and switchViewHolder returns true,
        // that task keeps going and nothing new starts. If it returns false, the task is cancelled
        // and replaced below. A record with no task, such as one loaded after a restart, is reused
        // with its stored state.
        if (record != null) {

            DownloadTask task = taskMap.get(record);
            if (task != null) {
                if (holder == null)
                    holder = new DownloadCallbackAdapter();
                holder.setDownloadInfo(record);
                boolean exist = task.switchViewHolder(holder);
                if (exist) {
                    return;
                } else {
                    task.cancel();
                }
            }
        }
        // Only a first-time download builds and saves a record. saveBindingId stores the row and
        // binds the generated id onto record, and later update and delete calls use that id.
        if (record == null) {
            record = new DownloadInfo();
            record.setPid(downloadInfo.getPid());
            record.setPosid(downloadInfo.getPosid());
            record.setUrl(downloadInfo.getUrl());
            record.setPackagename(downloadInfo.getPackagename());
            record.setPid(downloadInfo.getPid());
            record.setPosid(downloadInfo.getPosid());
            record.setAutoRename(autoRename);
            record.setAutoResume(autoResume);
            record.setLabel(downloadInfo.getLabel());
            record.setStatevalue(DownloadStatus.INIT
                    .value());
            record.setIcon(downloadInfo.getIcon());
            record.setName(downloadInfo.getName());
            record.setUrlarray(downloadInfo.getUrlarray());
            record.setFileSavePath(savePath);
            record.setIsWDJ(downloadInfo.getIsWDJ());
            record.setBid(downloadInfo.getBid());
            record.setmD5W(downloadInfo.getmD5W());
            record.setMd5(downloadInfo.getMd5());
            record.setWdj_ad(downloadInfo.getWdj_ad());
            record.setPackage_size(downloadInfo.getPackage_size());
            record.setArchive_type(downloadInfo.getArchive_type());
            record.setArchive_path(downloadInfo.getArchive_path());
            record.setArchiveo_other(downloadInfo.getArchiveo_other());
            if (ValidationUtils.isNotEmptyValue(downloadInfo.getInstallType())) {
                record.setInstallType(downloadInfo.getInstallType());
                record.setPic_run(downloadInfo.getPic_run());
                record.setPic_open(downloadInfo.getPic_open());
            }
            if (ValidationUtils.isNotEmptyValue(downloadInfo.getIsTencentApp())) {
                record.setIsTencentApp(downloadInfo.getIsTencentApp());
                record.setApkId(downloadInfo.getApkId());
                record.setChannelId(downloadInfo.getChannelId());
                record.setDataAnalysisId(downloadInfo.getDataAnalysisId());
                record.setSource(downloadInfo.getSource());
                record.setVersionCode(downloadInfo.getVersionCode());
                record.setRecommendId(downloadInfo.getRecommendId());
            }
            if (ValidationUtils.isNotEmptyValue(downloadInfo.getDl_callback())) {
                record.setDl_callback(downloadInfo.getDl_callback());
            }
            db.saveBindingId(record);
            // The statistics call is made only for new records, so retries do not report again.
            // Its fifth argument is "1" when IsWDJ is non-empty and "0" otherwise.
            if (ValidationUtils.isNotEmptyValue(downloadInfo.getIsWDJ()))
                StatisticsReporter.reportDownload(record.getLabel(), downloadInfo.getPid(), downloadInfo.getPosid(), PrefsUtils.getString("uid"), "1", downloadInfo.getPackagename());
            else
                StatisticsReporter.reportDownload(record.getLabel(), downloadInfo.getPid(), downloadInfo.getPosid(), PrefsUtils.getString("uid"), "0", downloadInfo.getPackagename());
            // This check runs before the record is added to downloadList below, so the first
            // download into an empty queue sends no broadcast.
            if (!ValidationUtils.isEmptyValue(downloadList)) {
                Intent intent = new Intent(AppConstants.downAppTag);
                x.app().sendBroadcast(intent);
            }
        }

        // The supplied holder, or a default adapter without one, is bound to the record.
        if (holder == null)
            holder = new DownloadCallbackAdapter();
        holder.setDownloadInfo(record);
        DownloadTask task = new DownloadTask(holder);
        task.setDownloadManager(this);
        task.switchViewHolder(holder);

        // 创建下载任务
        RequestParams params = new RequestParams(downloadInfo.getUrl());
        params.setAutoResume(record.isAutoResume());
        params.setAutoRename(record.isAutoRename());
        params.setSaveFilePath(record.getFileSavePath());
        params.setExecutor(executor);
        params.setCancelFast(true);
        Callback.Cancelable cancelable = x.http().get(params, task);
        task.setCancelable(cancelable);
        // The task is stored under the record and replaces any task already held for an equal key.
        // The list gets the record only if DownloadInfo.equals finds no match already there.
        taskMap.put(record, task);
        if (!downloadList.contains(record)) {
            downloadList.add(record);
        }
    }

    /**
     * 取消某一个任务
     *
     * @param index
     */
    public void cancelDownloadAt(int index) {
        // index must be in range; the record stays in the list.
        DownloadInfo item = downloadList.get(index);
        cancelTask(item);
    }

    /**
     * 取消某一个任务
     *
     * @param info
     */
    public void cancelTask(DownloadInfo info) {
        // The stored DownloadTask is used as the Cancelable. An unknown record does nothing, and
        // the map entry is kept.
        Callback.Cancelable c = taskMap.get(info);
        if (c != null)
            c.cancel();
    }

    /**
     * pauseDownload and stopDownload are both plain cancellation. Neither one changes the record's
     * state here.
     */
    public void pauseDownload(DownloadInfo info) {
        cancelTask(info);
    }

    public void stopDownload(DownloadInfo info) {
        cancelTask(info);
    }

    /**
     * 取消全部任务
     */
    public void cancelAll() {
        // Only tasks whose records are in downloadList are cancelled. Their taskMap entries stay.
        for (DownloadInfo item : downloadList) {
            Callback.Cancelable c = taskMap.get(item);
            if (c != null)
                c.cancel();
        }
    }

    /**
     * 重启全部停滞任务
     */
    public void resumeStopped() {
        for (int i = 0; i < downloadList.size(); i++) {
            // Value 4 is STOPPED, which includes every record the constructor marked at startup.
            // Each restarts at its current URL with a null holder, and startTask replaces that
            // holder with a DownloadCallbackAdapter.
            if (downloadList.get(i).getStatevalue() == 4) {// 下载停止
                retryDownload(downloadList.get(i), null, false);
            }
        }
    }

    /**
     * 删除指定项
     */
    public void removeDownloadAt(int index) throws DbException {
        DownloadInfo item = downloadList.get(index);
        // The row is deleted first. A DbException therefore leaves the task, map and list
        // untouched. The saved file on disk is not removed.
        db.delete(item);
        cancelTask(item);
        taskMap.remove(item);
        downloadList.remove(index);
    }

    /**
     * 删除指定项
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        // Removal matches by equality, and the taskMap entry is dropped too.
        db.delete(downloadInfo);
        // The saved file stays on disk here. Only retryDownload's give-up path deletes it before
        // calling this method.
        cancelTask(downloadInfo);
        taskMap.remove(downloadInfo);
        downloadList.remove(downloadInfo);
    }
}
