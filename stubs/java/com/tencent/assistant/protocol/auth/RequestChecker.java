/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): whether a request
 * refused for want of authentication may go without waiting for it (it carries auth traffic
 * itself).
 */
package com.tencent.assistant.protocol.auth;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.RequestTypeHelper;

import java.util.List;

public class RequestChecker {
    public boolean check(List<JceStruct> requests) {
        if (requests != null) {
            for (JceStruct struct : requests) {
                if (RequestTypeHelper.isAuthExempt(struct)) {
                    return true;
                }
            }
        }
        return false;
    }
}
