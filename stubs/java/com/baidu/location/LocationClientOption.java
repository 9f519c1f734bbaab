/*
 * Stand-in for Baidu location's LocationClientOption (outside SDK, not served by any registry),
 * whose setters are obfuscated to one-letter names. a(int) is the scan span in ms (below 1000:
 * one fix per start) and a(boolean) whether the city is wanted. The stand-in asks Android for its
 * last known location from every enabled provider and hands out no coordinates, so the mode and
 * the coordinate type change nothing; the SDK's other switches (c to j) have no counterpart here.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean needAddress;

    public void a(LocationMode mode) {
    }

    public void a(String coorType) {
    }

    public void a(int scanSpan) {
    }

    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void c(boolean on) {
    }

    public void d(boolean on) {
    }

    public void e(boolean on) {
    }

    public void f(boolean on) {
    }

    public void g(boolean on) {
    }

    public void i(boolean on) {
    }

    public void j(boolean on) {
    }
}
