/*
 * Builds the request header and the network description on demand from SdkSettings, NetworkMonitor
 * and AppSdkManager. Each call creates new objects, so no state is held between requests. It also
 * ranks the current connection into the network type codes that EnvironmentManager turns into
 * request timeouts.
 */
package com.tencent.assistant.protocol.a.b;

import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.SdkSettings;
import com.tencent.assistant.network.NetworkMonitor;
import com.tencent.assistant.net.NetworkStatus;
import com.tencent.assistant.protocol.a.BaseEnvironment;
import com.tencent.assistant.protocol.a.model.HeaderInfo;
import com.tencent.assistant.protocol.a.model.ProtocolNetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.util.LogUtil;
import com.tencent.assistant.util.ValueUtil;

// Loaded by class name from EnvironmentManager.
public class b extends BaseEnvironment {
    /**
     * Response heads are ignored here; EnvironmentManager still computes the server time offset
     * after this call returns.
     */
    @Override // com.tencent.assistant.protocol.a.BaseEnvironment
    public void updateHead(RspHead head) {
    }

    @Override // com.tencent.assistant.protocol.a.BaseEnvironment
    public ProtocolNetInfo getNetInfo() {
        NetworkStatus status = NetworkMonitor.getNetworkStatus();
        NetInfo netInfo = new NetInfo();
        netInfo.netType = ValueUtil.intValue(Integer.valueOf(status.type.getValue()));
        netInfo.wifiBssid = ValueUtil.stringValue(status.wifiBssid);
        netInfo.wifiSsid = ValueUtil.stringValue(status.wifiSsid);
        ProtocolNetInfo protocolNetInfo = new ProtocolNetInfo();
        protocolNetInfo.netInfo = netInfo;
        // The server address sent in the net info is the SDK mode name, not the value returned by
        // getServerAddress below.
        protocolNetInfo.serverAddress = AppSdkManager.getInstance().getModeName();
        LogUtil.info("APILOG", ">>getProtocolNetInfo getServerAdress = " + protocolNetInfo.serverAddress);
        protocolNetInfo.extraInfo = ValueUtil.stringValue((String) null);
        return protocolNetInfo;
    }

    @Override // com.tencent.assistant.protocol.a.BaseEnvironment
    public HeaderInfo getHeaderInfo() {
        HeaderInfo headerInfo = new HeaderInfo();
        headerInfo.appVersion = SdkSettings.getAppVersion();
        headerInfo.deviceId = SdkSettings.getDeviceId();
        headerInfo.channelId = SdkSettings.getChannelId();
        headerInfo.userId = SdkSettings.getUserId();
        return headerInfo;
    }

    @Override // com.tencent.assistant.protocol.a.BaseEnvironment
    public String getServerAddress() {
        return "";
    }

    /**
     * Checks run in order, so Wi-Fi wins when more than one reports true. Wi-Fi gives 1, fast
     * mobile 2 and slow mobile 3; anything else gives -1. EnvironmentManager maps these to 15,000,
     * 30,000 and 45,000 ms.
     */
    @Override // com.tencent.assistant.protocol.a.BaseEnvironment
    public int getNetworkType() {
        if (NetworkMonitor.isWifi()) {
            return 1;
        }
        if (NetworkMonitor.isFastMobile()) {
            return 2;
        }
        if (NetworkMonitor.isSlowMobile()) {
            return 3;
        }
        return -1;
    }
}
