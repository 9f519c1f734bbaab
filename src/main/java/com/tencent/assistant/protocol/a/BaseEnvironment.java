/*
 * Abstract source of request header data, network details, network type and server address, plus a
 * hook that receives each response head from the server.
 */
package com.tencent.assistant.protocol.a;

import com.tencent.assistant.protocol.a.model.HeaderInfo;
import com.tencent.assistant.protocol.a.model.ProtocolNetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

public abstract class BaseEnvironment {
    public abstract HeaderInfo getHeaderInfo();

    public abstract ProtocolNetInfo getNetInfo();

    public abstract int getNetworkType();

    public abstract String getServerAddress();

    public abstract void updateHead(RspHead rspHead);
}
