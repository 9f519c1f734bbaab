/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): supplies what the SDK
 * tells the server about the device; EnvironmentManager creates the concrete subclass (a.b.c) by
 * class name.
 */
package com.tencent.assistant.protocol.a;

public abstract class DeviceInfoProvider {
    public abstract DeviceInfo getDeviceInfo();
}
