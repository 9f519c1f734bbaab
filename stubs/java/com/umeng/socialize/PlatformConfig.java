/*
 * Stand-in for Umeng share's PlatformConfig (outside share SDK, not served by any registry).
 * The WeChat and QQ app keys are for their sign-in and share services, which the stand-in does
 * not call; the keys are accepted and not used.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
