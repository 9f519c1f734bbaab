/*
 * Stand-in for the MID device-id SDK's MidRequestCallback (an outside SDK that no registry serves):
 * the answer to MidService.requestMid, the id on success.
 */
package com.oem.superapp.mid.api;

public interface MidRequestCallback {

    void onSuccess(Object mid);

    void onFailure(int code, String msg);
}
