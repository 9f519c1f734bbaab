/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): data requests by type
 * (1 category apps, 5 search, 7 recommendations, 12 categories, 13 tag apps) with JSON parameters;
 * returns the request's sequence number.
 */
package com.tencent.assistant.supersdk;

public interface DataGetterManager {
    int request(int reqType, String reqParam, DataCallback callback);
}
