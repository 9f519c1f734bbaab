/*
 * Stand-in for Baidu location's listener type, named b_2 in the build the app was written against
 * (outside SDK, not served by any registry). a(BDLocation) receives each fix; a(String, int) is the
 * SDK's other notice, which this stand-in never sends.
 */
package com.baidu.location;

public interface b_2 {

    void a(BDLocation location);

    void a(String message, int code);
}
