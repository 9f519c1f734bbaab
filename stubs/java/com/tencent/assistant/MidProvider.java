/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the provider the SDK
 * hands to the MID device-id service (com.oem.superapp.mid.api.MidService).
 */
package com.tencent.assistant;

public class MidProvider {
    private static final MidProvider INSTANCE = new MidProvider();

    public static MidProvider getInstance() {
        return INSTANCE;
    }
}
