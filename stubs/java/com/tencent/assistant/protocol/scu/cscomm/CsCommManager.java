/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the security checks
 * the emulator detector asks for (build properties, files) and the stored auth ticket.
 */
package com.tencent.assistant.protocol.scu.cscomm;

import java.io.File;
import java.lang.reflect.Method;

public class CsCommManager {
    private static final CsCommManager INSTANCE = new CsCommManager();
    /** The ticket the server gave at the SDK's start; requests carry it. */
    private static volatile String authTicket = "";

    public static CsCommManager getInstance() {
        return INSTANCE;
    }

    public static void clearAuthTicket() {
        authTicket = "";
    }

    public static String getAuthTicket() {
        return authTicket;
    }

    public static void setAuthTicket(String ticket) {
        authTicket = ticket == null ? "" : ticket;
    }

    /**
     * Each entry is "property=value"; returns the 1-based index of the first whose system property
     * has that value, or -1 when none has.
     */
    public int propertyCheck(String[] properties) {
        for (int i = 0; i < properties.length; i++) {
            int eq = properties[i].indexOf('=');
            if (eq > 0 && properties[i].substring(eq + 1).equals(systemProperty(properties[i].substring(0, eq)))) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Returns the 1-based index of the first path that exists, or 0 when none does. */
    public int fileCheck(String[] paths) {
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
