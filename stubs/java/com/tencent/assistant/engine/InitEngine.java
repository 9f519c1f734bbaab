/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): starts the SDK: asks AuthManager to send the start request
 * (InitializeReq) and reports to its listeners once the SDK is certified or authentication gave
 * up.
 */
package com.tencent.assistant.engine;

import com.tencent.assistant.engine.callback.InitResultCallback;
import com.tencent.assistant.protocol.auth.AuthListener;
import com.tencent.assistant.protocol.auth.AuthManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InitEngine implements AuthListener {
    private static final InitEngine INSTANCE = new InitEngine();
    private final List<InitResultCallback> listeners = new CopyOnWriteArrayList<>();
    private int startId;
    private boolean starting;

    public static InitEngine getInstance() {
        return INSTANCE;
    }

    public void addListener(InitResultCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        synchronized (this) {
            starting = true;
            startId++;
        }
        AuthManager.getInstance().addListener(this);
        AuthManager.getInstance().requestAuth((byte) 5);
    }

    @Override
    public void onAuthStart() {
        finish(0);
    }

    /** Authentication gave up: its code, or -1 when it names none. */
    @Override
    public void onAuthResult(int resultCode) {
        finish(resultCode == 0 ? -1 : resultCode);
    }

    /** Only the first outcome after a start is reported. */
    private void finish(int resultCode) {
        int id;
        synchronized (this) {
            if (!starting) {
                return;
            }
            starting = false;
            id = startId;
        }
        for (InitResultCallback listener : listeners) {
            listener.onInitResult(id, resultCode);
        }
    }
}
