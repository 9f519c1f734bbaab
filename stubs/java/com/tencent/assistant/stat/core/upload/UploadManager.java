/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): uploads the waiting statistics records (DbTableOne) every minute, 50
 * at a time.
 */
package com.tencent.assistant.stat.core.upload;

import com.tencent.assistant.db.table.DbTableOne;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq;
import com.tencent.assistant.stat.core.report.ReportManager;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private ScheduledExecutorService timer;

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    /** Starts once; later calls do nothing. */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "supersdk-upload");
                thread.setDaemon(true);
                return thread;
            }
        });
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                uploadWaiting();
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    void uploadWaiting() {
        List<StatItem> items = DbTableOne.take(50);
        if (!items.isEmpty()) {
            StatReportReq request = new StatReportReq();
            request.records.addAll(items);
            ReportManager.getInstance().upload(request);
        }
    }
}
