/*
 * Part of the stand-in for the Baidu app-store API wrapper: the wrapper's short name for the ad
 * manager (d.b().a() = AdManager.getInstance().init()).
 */
package com.dorlarex.dorlarex;

public class d {
    private static final d INSTANCE = new d();

    public static d b() {
        return INSTANCE;
    }

    public void a() {
        AdManager.getInstance().init();
    }
}
