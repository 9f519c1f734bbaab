/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): the emulator checks the server asks for: build properties, files, and which checks
 * run (1 = on). Structs travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Map;

public class SimulatorInfoConfig extends JceStruct {
    public ArrayList<String> romList;
    public ArrayList<String> fileList;
    public Map<String, Integer> propertyCheckList;
}
