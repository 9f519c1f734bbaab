/*
 * Gives DownloadViewHolder empty callback bodies, so a caller gets a holder that can carry a
 * DownloadInfo but does nothing on any download event.
 */
package com.norrifen.download;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 空实现的下载回调适配器
 */
public class DownloadCallbackAdapter extends DownloadViewHolder {

    public DownloadCallbackAdapter() {

    }

    /**
     * Only stores the info through the base class; the empty overrides below ignore start,
     * progress, success, error, cancel and finish for it.
     */
    public void bindDownloadInfo(DownloadInfo downloadInfo) {
        super.setDownloadInfo(downloadInfo);
    }

    @Override
    public void onStart2() {

    }

    @Override
    public void onFinished2() {

    }

    @Override
    public void onProgress(long total, long current) {

    }

    @Override
    public void onSuccess2(File file) {

    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {

    }

}
