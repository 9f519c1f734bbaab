/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): command 1, statistics records sent to the server. Structs travel as JSON, read and
 * written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class StatReportReq extends JceStruct {
    public ArrayList<StatItem> records = new ArrayList<>();
}
