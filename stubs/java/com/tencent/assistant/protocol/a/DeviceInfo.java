/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the device: its model
 * and Android version.
 */
package com.tencent.assistant.protocol.a;

public class DeviceInfo {
    public String model;
    public int sdkInt;
}
