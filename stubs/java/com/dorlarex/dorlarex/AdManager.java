/*
 * Stand-in for the Baidu wrapper's ad manager: an ad service, so a plain stand-in that takes the
 * start and shows no ads.
 */
package com.dorlarex.dorlarex;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
