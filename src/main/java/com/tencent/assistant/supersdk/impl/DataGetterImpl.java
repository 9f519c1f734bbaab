/*
 * Passes data requests from SDK users to a DataEngine and returns each answer to the callback
 * stored for its sequence number. request refuses to run on an emulator and checks the type
 * against a comma-separated allowlist read from AppSdkManager. onResult delivers each answer once
 * and records it with DataResponseRecorder.
 */
package com.tencent.assistant.supersdk.impl;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.emulator.EmulatorDetector;
import com.tencent.assistant.engine.DataEngine;
import com.tencent.assistant.engine.callback.DataResultCallback;
import com.tencent.assistant.stat.core.report.DataResponseRecorder;
import com.tencent.assistant.supersdk.DataCallback;
import com.tencent.assistant.supersdk.DataGetterManager;
import com.tencent.assistant.util.LogUtil;

import java.util.HashMap;

public class DataGetterImpl implements DataResultCallback, DataGetterManager {
    DataEngine dataEngine;
    /**
     * Callbacks waiting for an answer, keyed by the sequence number DataEngine returned.
     */
    HashMap<Integer, DataCallback> callbacks = new HashMap<>();

    public DataGetterImpl() {
        this.dataEngine = new DataEngine();
        this.dataEngine.setListener(this);
    }

    @Override
    public int request(int reqType, String reqParam, DataCallback callback) {
        // Returns -1 on an emulator, -9999 for a null callback or a disallowed type, and otherwise
        // DataEngine's sequence number. A disallowed type with a callback also gets onResponse
        // with seq 0 and code -9999.
        int seq = -9999;
        boolean isEmulator = EmulatorDetector.isEmulator();
        LogUtil.info("DataGetterImpl", "emulatorCheck isEmulator=" + isEmulator);
        if (isEmulator) {
            LogUtil.info("DataGetterImpl", "isEmulator=" + isEmulator + ",命中模拟器and不请求数据");
            Toast.makeText(AppSdkManager.getInstance().getContext(), "该机器为模拟器，请在真机运行该应用！", Toast.LENGTH_SHORT).show();
            seq = -1;
        } else if (callback == null || !isReqCmdLegal(reqType)) {
            LogUtil.error("APISDK", ">>dataGetter 请求类型非法");
            if (callback != null) {
                callback.onResponse(0, reqType, -9999, null);
            }
        } else {
            LogUtil.verbose("APISDK", ">>dataGetter 尝试获取数据，请求类型:" + reqType);
            seq = this.dataEngine.request(reqType, reqParam);
            this.callbacks.put(Integer.valueOf(seq), callback);
        }
        return seq;
    }

    /**
     * An empty or missing list allows every type. Otherwise the id must equal one entry exactly:
     * for example, "3,5,12" allows 5 but not 4, and an entry " 5" would not match 5.
     */
    private boolean isReqCmdLegal(int cmdId) {
        String codeText = AppSdkManager.getInstance().getCodeText(10000);
        LogUtil.verbose("APISDK", ">>dataGetter isReqCmdLegal，url:" + codeText);
        if (!TextUtils.isEmpty(codeText)) {
            String[] split = codeText.split(",");
            for (String cmd : split) {
                if (cmd.equals(String.valueOf(cmdId))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResult(int seq, int retCode, int cmdId, String jsonStr) {
        LogUtil.verbose("APISDK", ">>dataGetter 请求成功，请求类型:" + cmdId + " 返回码：" + retCode);
        // An unknown seq is ignored and not recorded. Removing the callback means it is called
        // only once.
        if (this.callbacks.containsKey(Integer.valueOf(seq))) {
            this.callbacks.remove(Integer.valueOf(seq)).onResponse(seq, cmdId, retCode, jsonStr);
            DataResponseRecorder.getInstance().record(cmdId, jsonStr);
        }
    }
}
