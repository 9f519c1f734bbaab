/*
 * Lazily created singleton that loads three environment implementations by reflection and serves
 * their data to the protocol layer with fixed fallbacks. The constructor fills baseEnvironment,
 * infoProvider and contextProvider once. Any provider that fails to load stays null, and its
 * getters then return defaults: null, an empty string, 0, true, -1 or fixed millisecond values.
 * onRspHeadUpdated forwards each response head and recomputes the server clock offset that
 * getSvrTimeDiff returns. getRequestTimeout builds on getNetworkType, so both depend on the base
 * environment loading.
 */
package com.tencent.assistant.protocol.a;

import android.content.Context;

import com.tencent.assistant.protocol.ProtocolLog;
import com.tencent.assistant.protocol.a.model.HeaderInfo;
import com.tencent.assistant.protocol.a.model.ProtocolNetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

public class EnvironmentManager {
    private static EnvironmentManager instance;
    private int loadStage = 0;
    private BaseEnvironment baseEnvironment = null;
    private AppEnvironment contextProvider = null;
    private DeviceInfoProvider infoProvider = null;
    private long svrTimeDiff = 0;

    // The implementations are looked up by class name.
    private EnvironmentManager() {
        loadBaseEnvironment();
        loadInfoProvider();
        loadContextProvider();
    }

    /**
     * On a missing class or a failed instantiation the stack trace is printed and baseEnvironment
     * stays null. The net-info, header, address and network-type getters then fall back to their
     * defaults.
     */
    private void loadBaseEnvironment() {
        if (this.loadStage == 0) {
            try {
                this.baseEnvironment = (BaseEnvironment) Class.forName("com.tencent.assistant.protocol.a.b.b").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadContextProvider() {
        if (this.loadStage == 0) {
            try {
                this.contextProvider = (AppEnvironment) Class.forName("com.tencent.assistant.protocol.a.b.a").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadInfoProvider() {
        if (this.loadStage == 0) {
            try {
                this.infoProvider = (DeviceInfoProvider) Class.forName("com.tencent.assistant.protocol.a.b.c").newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The static synchronized method and the inner block both lock EnvironmentManager.class, so
     * only one caller creates the instance and runs the reflective loads.
     */
    public static synchronized EnvironmentManager getInstance() {
        EnvironmentManager environmentManager;
        synchronized (EnvironmentManager.class) {
            if (instance == null) {
                instance = new EnvironmentManager();
            }
            environmentManager = instance;
        }
        return environmentManager;
    }

    public void onRspHeadUpdated(RspHead head, long elapsedTime) {
        // Without a loaded base environment the head is dropped and svrTimeDiff keeps its last
        // value, which is 0 at start.
        if (this.baseEnvironment != null) {
            this.baseEnvironment.updateHead(head);
            // Server clock offset, taking half the round trip as the one-way delay.
            this.svrTimeDiff = ((System.currentTimeMillis() - elapsedTime) / 2) + head.svrTimestamp;
            // The clock is read a second time here. Example: clock 10,000 and elapsedTime 9,000
            // give a half difference of 500; adding svrTimestamp 20,000 gives 20,500; subtracting
            // the clock, about 10,000, leaves about 10,500.
            this.svrTimeDiff -= System.currentTimeMillis();
            ProtocolLog.log("Environment", "onUpdateRspHeadData svrTimestampDiff...." + this.svrTimeDiff);
        }
    }

    public ProtocolNetInfo getNetInfo() {
        if (this.baseEnvironment != null) {
            return this.baseEnvironment.getNetInfo();
        }
        return null;
    }

    public HeaderInfo getHeaderInfo() {
        if (this.baseEnvironment != null) {
            return this.baseEnvironment.getHeaderInfo();
        }
        return null;
    }

    public String getServerAddress() {
        if (this.baseEnvironment != null) {
            return this.baseEnvironment.getServerAddress();
        }
        return "";
    }

    public Context getContext() {
        if (this.contextProvider != null) {
            return this.contextProvider.getContext();
        }
        return null;
    }

    public int getRetryTimes() {
        if (this.contextProvider != null) {
            return this.contextProvider.getAppId();
        }
        return 0;
    }

    public boolean isLoginRequired() {
        if (this.contextProvider != null) {
            return this.contextProvider.isLoggedIn();
        }
        return true;
    }

    public void resetAuth() {
        if (this.contextProvider != null) {
            this.contextProvider.clearLogin();
        }
    }

    public DeviceInfo getDeviceInfo() {
        if (this.infoProvider != null) {
            return this.infoProvider.getDeviceInfo();
        }
        return null;
    }

    public long getSvrTimeDiff() {
        return this.svrTimeDiff;
    }

    /**
     * Converts the context provider's cache seconds to milliseconds. With class a's 3,600 seconds
     * this gives 3,600,000, the same as the fallback. AuthStateMachine uses it as the window in
     * which a success stays valid.
     */
    public long getHeartbeatInterval() {
        return this.contextProvider != null ? this.contextProvider.getCacheSeconds() * 1000L : 3600000L;
    }

    /**
     * With class a's 60-second retry delay this yields 60,000 ms, the same as the fallback.
     * AuthStateMachine uses it as the back-off window after a failure.
     */
    public long getTimeout() {
        return this.contextProvider != null ? this.contextProvider.getRetryDelaySeconds() * 1000 : 60000L;
    }

    public int getNetworkType() {
        return this.baseEnvironment != null ? this.baseEnvironment.getNetworkType() : -1;
    }

    /**
     * Maps the network type to a per-request timeout. Type 1 (Wi-Fi in class b) gets 15,000 ms and
     * type 2 (fast mobile) gets 30,000 ms. Type 3, -1 and any other value get 45,000 ms, which
     * includes the case where no base environment loaded.
     */
    public int getRequestTimeout() {
        switch (getNetworkType()) {
            case 1:
                return 15000;
            case 2:
                return 30000;
            default:
                return 45000;
        }
    }
}
