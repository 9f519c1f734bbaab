/*
 * Part of the stand-in for the Tencent app-store SDK's protocol structs (JCE, not served by any
 * registry): one statistics record: its type, its "|"-separated content and when it was made.
 * Structs travel as JSON, read and written through their public fields.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceStruct;

public class StatItem extends JceStruct {
    public int type;
    public String content;
    public long time;
}
