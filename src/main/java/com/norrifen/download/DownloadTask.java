package com.norrifen.download;

import com.alibaba.fastjson.JSONArray;
import com.norrifen.modifysbapp.util.HashUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 一个下载任务：接收 xUtils 的回调，更新并保存下载记录的状态，再转给绑定在这条记录上的界面。
 */
public class DownloadTask implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {

    /** 任务所下载的记录，取自创建任务时传入的 holder */
    private final DownloadInfo downloadInfo;
    private volatile DownloadViewHolder viewHolder;
    private DownloadManager downloadManager;
    private Callback.Cancelable cancelable;
    private volatile boolean cancelled = false;
    private long startTime;

    public DownloadTask(DownloadViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        this.downloadInfo = viewHolder == null ? null : viewHolder.getDownloadInfo();
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 换一个界面接收回调。任务已取消或记录已不在等待/下载中时返回 false，调用方应另起新任务。
     */
    public synchronized boolean switchViewHolder(DownloadViewHolder viewHolder) {
        if (cancelled || downloadInfo == null
                || downloadInfo.getStatevalue() > DownloadStatus.STARTED.value()) {
            return false;
        }
        this.viewHolder = viewHolder;
        return true;
    }

    /**
     * 列表里的 view 会被复用：只有仍显示这条记录的 holder 才收到回调
     */
    private DownloadViewHolder holder() {
        DownloadViewHolder holder = viewHolder;
        if (holder != null && downloadInfo.equals(holder.getDownloadInfo())) {
            return holder;
        }
        return null;
    }

    private void save(DownloadStatus status) {
        downloadInfo.setStatevalue(status.value());
        try {
            downloadManager.updateDownload(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWaiting() {
        save(DownloadStatus.WAITING);
        DownloadViewHolder holder = holder();
        if (holder != null) {
            holder.onStart2();
        }
    }

    @Override
    public void onStarted() {
        startTime = System.currentTimeMillis();
        save(DownloadStatus.STARTED);
        // 有任务开始下载：服务的监听据此回到前台
        if (downloadManager.listener != null) {
            downloadManager.listener.perform();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (isDownloading && total > 0) {
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress((int) (current * 100 / total));
            save(DownloadStatus.STARTED);
            DownloadViewHolder holder = holder();
            if (holder != null) {
                holder.onProgress(total, current);
            }
        }
    }

    @Override
    public void onSuccess(File result) {
        downloadInfo.setFileLength(result.length());
        downloadInfo.setCostTime(System.currentTimeMillis() - startTime);
        // 大小或 MD5 与服务器给的不符：删掉文件，按下载出错处理
        if (!DownloadFeedback.checkPackageSize(downloadInfo, result.length())
                || !DownloadFeedback.checkMd5(downloadInfo, HashUtils.fileMd5(result))) {
            result.delete();
            save(DownloadStatus.ERROR);
            DownloadViewHolder holder = holder();
            if (holder != null) {
                holder.onError2(new IllegalStateException("downloaded file does not match"), false);
            }
            return;
        }
        downloadInfo.setProgress(100);
        save(DownloadStatus.FINISHED);
        DownloadViewHolder holder = holder();
        if (holder != null) {
            holder.onSuccess2(result);
        }
    }

    /**
     * 还有下一个下载地址时换地址重下，否则记为出错
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        save(DownloadStatus.ERROR);
        if (!cancelled && downloadInfo.getDownloadNO() + 1 < urlCount()) {
            downloadManager.retryDownload(downloadInfo, holder(), true);
            return;
        }
        DownloadViewHolder holder = holder();
        if (holder != null) {
            holder.onError2(ex, isOnCallback);
        }
    }

    private int urlCount() {
        try {
            return JSONArray.parseArray(downloadInfo.getUrlarray()).size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {
        save(DownloadStatus.STOPPED);
        DownloadViewHolder holder = holder();
        if (holder != null) {
            holder.onCancelled2(cex);
        }
    }

    @Override
    public void onFinished() {
        if (downloadManager.listener != null) {
            downloadManager.listener.perform();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
