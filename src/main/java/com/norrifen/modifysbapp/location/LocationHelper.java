/*
 * Wraps one location client, created in the constructor and given the default option. It offers
 * start, stop, listener registration and option replacement. start calls h only when e returns
 * false, and stop calls j only when e returns true, both under the lock. The default option is
 * built once and cached. getLocationOption returns only an option set through setLocationOption
 * and is null until then.
 */
package com.norrifen.modifysbapp.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.b_2;

public class LocationHelper {

    private LocationClient client = null;
    private LocationClientOption locationOption;
    private LocationClientOption defaultOption;
    /**
     * The lock belongs to each instance, so it serializes start, stop and construction only for
     * the same helper.
     */
    private Object lock = new Object();


    public LocationHelper(Context locationContext) {
        synchronized (lock) {
            // In a freshly constructed instance client is always null, so this branch always runs
            // once.
            if (client == null) {
                client = new LocationClient(locationContext);
                client.a(createDefaultOption());
            }
        }
    }

    public boolean registerListener(b_2 listener) {
        boolean isSuccess = false;
        // A null listener is ignored and false is returned; any other listener is passed to the
        // client and true is returned.
        if (listener != null) {
            client.b(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    public void unregisterListener(b_2 listener) {
        if (listener != null) {
            client.c(listener);
        }
    }

    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // stop the running client before applying a new option
            if (client.e()) {
                client.j();
            }
            // The option is remembered for getLocationOption. The client is not started again
            // here, so a caller must call start after replacing the option.
            locationOption = option;
            client.a(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    public LocationClientOption getLocationOption() {
        return locationOption;
    }

    public LocationClientOption createDefaultOption() {
        // Built on the first call and reused afterwards; every caller gets the same object, so
        // changes made to it carry over to later uses.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.a(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.a("gcj02");
            defaultOption.a(0);
            defaultOption.a(true);
            defaultOption.e(true);
            defaultOption.d(false);
            defaultOption.c(false);
            defaultOption.j(true);
            defaultOption.e(true);
            defaultOption.g(true);
            defaultOption.i(false);
            defaultOption.f(false);
        }
        return defaultOption;
    }

    public void start() {
        synchronized (lock) {
            if (client != null && !client.e()) {
                client.h();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (client != null && client.e()) {
                client.j();
            }

        }
    }
}
