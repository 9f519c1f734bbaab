/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): records, as a deferred statistics record of type 101 ("|request
 * type|apps listed|"), each data answer the app received.
 */
package com.tencent.assistant.stat.core.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

public class DataResponseRecorder {
    public static final int TYPE_DATA_RESPONSE = 101;
    private static final DataResponseRecorder INSTANCE = new DataResponseRecorder();

    public static DataResponseRecorder getInstance() {
        return INSTANCE;
    }

    public void record(int cmdId, String json) {
        int listed = 0;
        try {
            JSONArray apps = JSON.parseObject(json).getJSONArray("appList");
            listed = apps == null ? 0 : apps.size();
        } catch (RuntimeException e) {
            // not a list answer (or none): nothing listed
        }
        ReportManager.getInstance().reportDeferred(TYPE_DATA_RESPONSE, "|" + cmdId + "|" + listed + "|");
    }
}
