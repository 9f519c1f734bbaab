/*
 * Stand-in for Umeng share's Config (outside share SDK, not served by any registry): the one
 * switch the app sets. The stand-in shares through Android's own chooser, which needs no store.
 */
package com.umeng.socialize;

public class Config {

    public static boolean isJumptoAppStore = false;
}
