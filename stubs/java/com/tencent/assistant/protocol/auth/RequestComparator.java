/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the order of requests
 * waiting for authentication: oldest first.
 */
package com.tencent.assistant.protocol.auth;

import java.util.Comparator;

public class RequestComparator implements Comparator<SecurityRequest> {
    @Override
    public int compare(SecurityRequest a, SecurityRequest b) {
        return a.startTime < b.startTime ? -1 : (a.startTime == b.startTime ? 0 : 1);
    }
}
