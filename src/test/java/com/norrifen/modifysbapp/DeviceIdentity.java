package com.norrifen.modifysbapp;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The device's part that Robolectric leaves out: a device has an Android ID from its first boot,
 * before any app starts. Robolectric calls this (registered in META-INF/services) before it
 * creates each test's Application.
 */
public class DeviceIdentity implements TestEnvironmentLifecyclePlugin {

    /** This device's Android ID (64 bits in hex, as Android makes it). */
    public static final String ANDROID_ID = "5f3c2a1b8e7d6c40";

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
