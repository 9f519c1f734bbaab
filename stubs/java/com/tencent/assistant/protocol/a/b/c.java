/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the device information
 * provider, loaded by class name from EnvironmentManager.
 */
package com.tencent.assistant.protocol.a.b;

import android.os.Build;

import com.tencent.assistant.protocol.a.DeviceInfo;
import com.tencent.assistant.protocol.a.DeviceInfoProvider;

public class c extends DeviceInfoProvider {
    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.model = Build.MODEL;
        info.sdkInt = Build.VERSION.SDK_INT;
        return info;
    }
}
