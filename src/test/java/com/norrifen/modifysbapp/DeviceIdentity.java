package com.norrifen.modifysbapp;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The device's part that Robolectric leaves out: a device has an Android ID from its first boot,
 * before any app starts. Robolectric calls this (registered in META-INF/services) before it
 * creates each test's Application; each test is a device of its own (64 random bits in hex, as
 * Android makes them), so each test's app is a new user on the one replacement server, and the
 * app's process is a new one (the Tencent SDK as a new process has it).
 */
public class DeviceIdentity implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID,
                String.format("%016x", new java.security.SecureRandom().nextLong()));
        TestSupport.newTencentSdk();
    }
}
