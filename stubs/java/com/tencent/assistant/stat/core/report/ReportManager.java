/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): statistics records. A record reported at once goes to the server in
 * its own request (and waits in the database if that fails); a deferred one waits in the database
 * (DbTableOne) for UploadManager.
 */
package com.tencent.assistant.stat.core.report;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.db.table.DbTableOne;
import com.tencent.assistant.protocol.ProtocolHandler;
import com.tencent.assistant.protocol.auth.RequestConverter;
import com.tencent.assistant.protocol.auth.RequestCallback;
import com.tencent.assistant.protocol.auth.RequestManager;
import com.tencent.assistant.protocol.auth.RequestResult;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq;

import java.util.Collections;
import java.util.List;

public class ReportManager {
    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void report(int type, String content) {
        StatReportReq request = new StatReportReq();
        request.records.add(item(type, content));
        upload(request);
    }

    public void reportDeferred(int type, String content) {
        DbTableOne.add(item(type, content));
    }

    /** Sends the records; those the server did not take go back to the database. */
    public void upload(final StatReportReq request) {
        RequestManager.getInstance().sendRequest(RequestConverter.newRequestId(),
                Collections.<JceStruct>singletonList(request), new RequestCallback() {
                    @Override
                    public void onRequestFinished(int requestId, int errorCode, List<RequestResult> results) {
                        if (errorCode != 0) {
                            for (StatItem item : request.records) {
                                DbTableOne.add(item);
                            }
                        }
                    }
                }, ProtocolHandler.getDefault());
    }

    private static StatItem item(int type, String content) {
        StatItem item = new StatItem();
        item.type = type;
        item.content = content;
        item.time = System.currentTimeMillis();
        return item;
    }
}
