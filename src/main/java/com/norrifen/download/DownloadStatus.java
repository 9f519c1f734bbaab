/*
 * Numbered states of a download, stored as ints on DownloadInfo. DownloadManager treats any value
 * below FINISHED (3) as unfinished, so the order of the numbers matters.
 */
package com.norrifen.download;

/**
 * 下载状态
 */
public enum DownloadStatus {
    INIT(0),              // 初始化
    WAITING(1),            //等待下载
    STARTED(2),           // 已开始
    FINISHED(3),          // 完成
    STOPPED(4),           // 停止
    ERROR(5),             // 下载错误
    INSTALLED(6),         //已安装
    UPDATA(7);            //可升级状态

    private final int value;

    DownloadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Overloads the generated valueOf(String). Any number outside 0 to 7, such as -1 or 8, maps to
     * STOPPED.
     */
    public static DownloadStatus valueOf(int value) {
        switch (value) {
            case 0:
                return INIT;
            case 1:
                return WAITING;
            case 2:
                return STARTED;
            case 3:
                return FINISHED;
            case 4:
                return STOPPED;
            case 5:
                return ERROR;
            case 6:
                return INSTALLED;
            case 7:
                return UPDATA;
            default:
                return STOPPED;
        }
    }
}
