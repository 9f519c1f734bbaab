package com.norrifen.modifysbapp;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's animation clock, as the host keeps it: Robolectric's clock stands still while the
 * looper runs, so a view that posts itself until its scroll ends (a Gallery's fling, which the
 * banners' timers start) would spin forever. Here each reading moves it on a millisecond, as time
 * passes while a device works. Registered for every test in robolectric.properties.
 */
@Implements(AnimationUtils.class)
public class ShadowAnimationClock {
    private static long readings;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + ++readings;
    }
}
