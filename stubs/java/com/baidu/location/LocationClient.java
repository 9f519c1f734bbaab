/*
 * Stand-in for Baidu location's LocationClient (outside SDK, not served by any registry), whose
 * methods are obfuscated: a = set option, b/c = register/unregister listener, e = is started,
 * h = start, j = stop. After start it hands on to Android: the newest last known location of the
 * enabled providers (LocationManager) and, when the option asks for the address, its city from
 * Geocoder. The result goes to every registered listener on the main thread; with no location it
 * carries BDLocation.FAILED. Each start gives one fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<b_2> listeners = new CopyOnWriteArrayList<b_2>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void a(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void b(b_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void c(b_2 listener) {
        listeners.remove(listener);
    }

    public boolean e() {
        return started;
    }

    public void h() {
        if (!started) {
            started = true;
            requestFix();
        }
    }

    public void j() {
        started = false;
    }

    private void requestFix() {
        final LocationClientOption current = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(current);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (b_2 listener : listeners) {
                            listener.a(location);
                        }
                    }
                });
            }
        }, "location").start();
    }

    private BDLocation locate(LocationClientOption current) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }
        if (best == null) {
            return new BDLocation(BDLocation.FAILED, null);
        }
        String city = null;
        if (current.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                // no geocoding service: the fix keeps no city
            }
        }
        return new BDLocation(BDLocation.LOCATED, city);
    }
}
