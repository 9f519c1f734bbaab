/*
 * Part of the stand-in for the Baidu app-store API wrapper: the wrapper's short name for a
 * BaiduCallback (a = onSuccess, b = onFailure), used through b.
 */
package com.dorlarex.dorlarex;

public interface c {
    void a(String result);

    void b(String error);
}
