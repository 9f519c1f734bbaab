/*
 * Implements the SDK entry points as a lazily created singleton with the states UNINIT, INITING
 * and INITED. The two init methods only store context, callback and credentials and set mode 0 or
 * 1. Init actually starts when handleInitState runs in UNINIT. InitResultListener then sets INITED
 * or UNINIT and reports the code, while ConnectionListener calls initProtocol on network events
 * until INITED. dataGetter and getStManager return null until INITED.
 */
package com.tencent.assistant.supersdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.SdkGlobal;
import com.tencent.assistant.engine.ConfigEngine;
import com.tencent.assistant.engine.InitEngine;
import com.tencent.assistant.engine.callback.InitResultCallback;
import com.tencent.assistant.network.NetworkManager;
import com.tencent.assistant.network.NetworkMonitor;
import com.tencent.assistant.network.listener.NetworkChangeListener;
import com.tencent.assistant.protocol.auth.AuthManager;
import com.tencent.assistant.stat.core.report.ReportManager;
import com.tencent.assistant.stat.core.upload.UploadManager;
import com.tencent.assistant.supersdk.APIInitCallback;
import com.tencent.assistant.supersdk.APISDK;
import com.tencent.assistant.supersdk.DataGetterManager;
import com.tencent.assistant.supersdk.StatisticsManager;
import com.tencent.assistant.util.TimeUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class APISDKImpl extends APISDK {
    private static APISDKImpl instance = null;
    /**
     * Read and written under stateLock by getState and setState; isInited reads it directly.
     */
    private InitState state = InitState.UNINIT;
    private Lock stateLock = new ReentrantLock();
    private InitResultCallback initResultListener = new InitResultListener(this);
    private NetworkChangeListener connectionListener = new ConnectionListener(this);
    private DataGetterManager dataGetterManager;
    private StatisticsManager statisticsManager;
    /**
     * Package-visible so that InitResultListener can report the init result.
     */
    APIInitCallback initCallback;
    private Context context = null;

    public static synchronized APISDKImpl getInstance2() {
        APISDKImpl impl;
        synchronized (APISDKImpl.class) {
            if (instance == null) {
                instance = new APISDKImpl();
            }
            impl = instance;
        }
        return impl;
    }

    @Override
    public synchronized void initSDK(Context context, String appid, String key, APIInitCallback callback) {
        // A null context keeps the one stored earlier.
        if (context != null) {
            this.context = context;
        }
        setCallback(callback);
        setCredentials(appid, key);
        AppSdkManager.getInstance().setMode(0);
    }

    @Override
    public synchronized void initSDKWithDebugMode(Context context, String appid, String key, APIInitCallback callback) {
        if (context != null) {
            this.context = context;
        }
        setCallback(callback);
        setCredentials(appid, key);
        AppSdkManager.getInstance().setMode(1);
    }

    /**
     * In UNINIT this starts init, and in INITED it reports 0 to the callback at once. In INITING
     * it does nothing, because InitResultListener reports when the engine answers.
     */
    public void handleInitState(Context context) {
        switch (getState()) {
            case UNINIT:
                startInit(context);
                return;
            case INITED:
                if (this.initCallback != null) {
                    this.initCallback.onInitFinished(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reports -1102 as a failed init; with no callback set, nothing is sent.
     */
    public void notifyInitFailed() {
        if (this.initCallback != null) {
            this.initCallback.onInitFinished(-1102);
        }
    }

    public boolean isInited() {
        return this.state == InitState.INITED;
    }

    /**
     * With a null context nothing happens and the state stays UNINIT. If AuthManager already
     * reports certified, the listeners are added but the engine is not started and the state is
     * left as it was.
     */
    private synchronized void startInit(Context context) {
        if (context != null) {
            NetworkMonitor.getInstance().addListener(this.connectionListener);
            InitEngine.getInstance().addListener(this.initResultListener);
            if (!AuthManager.getInstance().isCertified()) {
                InitEngine.getInstance().start();
                setState(InitState.INITING);
            }
        }
    }

    synchronized void setState(InitState state) {
        this.stateLock.lock();
        try {
            this.state = state;
        } finally {
            this.stateLock.unlock();
        }
    }

    /**
     * A value already held in SdkGlobal wins. Each new app id or key is passed only when the
     * current one is empty; otherwise an empty string takes its place.
     */
    private synchronized void setCredentials(String appid, String key) {
        SdkGlobal.setAppInfo(TextUtils.isEmpty(SdkGlobal.getAppId()) ? appid : "", TextUtils.isEmpty(SdkGlobal.getAppKey()) ? key : "", "");
    }

    private synchronized InitState getState() {
        InitState initState;
        this.stateLock.lock();
        try {
            initState = this.state;
        } finally {
            this.stateLock.unlock();
        }
        return initState;
    }

    /**
     * A null callback keeps the current one, and a different one replaces it.
     */
    private synchronized void setCallback(APIInitCallback callback) {
        if (callback != null) {
            if (this.initCallback == null || !this.initCallback.equals(callback)) {
                this.initCallback = callback;
            }
        }
    }

    /**
     * Created on the first call after init and then reused.
     */
    @Override
    public DataGetterManager dataGetter() {
        if (!isInited()) {
            return null;
        }
        if (this.dataGetterManager == null) {
            this.dataGetterManager = new DataGetterImpl();
        }
        return this.dataGetterManager;
    }

    @Override
    public StatisticsManager getStManager() {
        if (!isInited()) {
            return null;
        }
        if (this.statisticsManager == null) {
            this.statisticsManager = new StatisticsImpl();
        }
        return this.statisticsManager;
    }

    /**
     * Run by InitResultListener on success, before the state becomes INITED.
     */
    final void initModules() {
        // Creates the report manager
        ReportManager.getInstance();
        UploadManager.getInstance().start();
        ConfigEngine.getInstance().start();
        NetworkManager.getInstance().init(this.context);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Does nothing until initSDK has been given a context.
     */
    final void initProtocol() {
        if (this.context != null) {
            AppSdkManager.getInstance().initMid(this.context);
        }
    }

    /**
     * Only resets the state. Managers already created are kept and returned again after a new
     * init.
     */
    @Override
    public void destory() {
        setState(InitState.UNINIT);
    }

    @Override
    public void openLog() {
        SdkGlobal.setLogEnabled(true);
    }

    @Override
    public long getServerTime(long localTime) {
        return TimeUtil.getServerTime(localTime);
    }

    enum InitState {
        UNINIT,
        INITING,
        INITED
    }
}
