/*
 * Stand-in for the MID device-id SDK's MidService (an outside SDK that no registry serves; a
 * device-id service). requestMid answers at once with the MID that c.a(Context) derives from the
 * Android ID, or fails with NO_MID when the device has no Android ID. The provider, which the real
 * service asks for device data, is not needed to derive the id on the device and is accepted as is.
 */
package com.oem.superapp.mid.api;

import android.content.Context;

public class MidService {

    static final int NO_MID = -1;

    public static void setProvider(Object provider) {
    }

    public static void requestMid(Context context, MidRequestCallback callback) {
        String mid = c.a(context);
        if (c.a(mid)) {
            callback.onSuccess(mid);
        } else {
            callback.onFailure(NO_MID, "no Android ID to derive the MID from");
        }
    }
}
