/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the kind of network
 * the device is on, with the number the request heads carry.
 */
package com.tencent.assistant.netinfo;

public enum NetworkType {
    NONE(0), WIFI(1), MOBILE_SLOW(2), MOBILE_FAST(3);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
