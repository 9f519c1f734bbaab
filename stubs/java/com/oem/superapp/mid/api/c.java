/*
 * Stand-in for the MID device-id SDK's class c (its name in the obfuscated build the app was
 * written against; an outside SDK that no registry serves). a(Context) gives the device's MID: a
 * stable id, the MD5 (32 hex digits) of the Android ID, or null when the device has none. a(String)
 * tells whether a MID is valid.
 */
package com.oem.superapp.mid.api;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class c {

    public static String a(Context context) {
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder mid = new StringBuilder();
            for (byte b : digest) {
                mid.append(String.format("%02x", b & 0xff));
            }
            return mid.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean a(String mid) {
        return mid != null && mid.matches("[0-9a-f]{32}");
    }
}
