/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): supplies the app's
 * context, SDK id, login state and timing; EnvironmentManager creates the concrete subclass
 * (a.b.a) by class name.
 */
package com.tencent.assistant.protocol.a;

import android.content.Context;

public abstract class AppEnvironment {
    public abstract Context getContext();

    public abstract int getAppId();

    public abstract boolean isLoggedIn();

    public abstract void clearLogin();

    public abstract long getCacheSeconds();

    public abstract int getRetryDelaySeconds();
}
