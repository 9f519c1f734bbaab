/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the configuration: the code map (10000 = the allowed data request types) and the
 * emulator checks. Structs travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

import java.util.Map;

public class GetConfigRsp extends JceStruct {
    public int ret;
    public Map<Integer, String> codeMap;
    public SimulatorInfoConfig simulatorInfoConfig;
}
