/*
 * Stand-in for Baidu location's BDLocation (outside SDK, not served by any registry): one location
 * result. t() is its result code (LOCATED, or FAILED when no location could be had), D() the city.
 */
package com.baidu.location;

public class BDLocation {

    static final int LOCATED = 161;
    static final int FAILED = 167;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int t() {
        return locType;
    }

    public String D() {
        return city;
    }
}
